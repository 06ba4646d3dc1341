package com.privenex.uitasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

import java.util.List;
import java.util.Locale;

public class UiTaskUtil {

	public static String PACKAGE_SETTINGS= "com.android.settings";
	public static String PACKAGE_SYSTEM= "com.android";

	/**
	 * Depth-first, pre-order search for the first node that is clickable, enabled, has text, and
	 * has text not in forbiddenStrings. A matching-but-forbidden node still has its children
	 * searched. A null root gives null.
	 */
	public static AccessibilityNodeInfo findButtonNotHavingText(AccessibilityNodeInfo p, List forbiddenStrings)  {
		AccessibilityNodeInfo pnode = null;
		if(p==null){
			return null;
		}

        // Runs at most once; the final break exits after either a match or a full child scan.
        while(true) {

            if (p.isClickable() && p.isEnabled() && p.getText() != null && !forbiddenStrings.contains(p.getText().toString())) {
                pnode = p;
                break;
            } else if ( p.getChildCount() > 0) {
                int i = 0;
                while (i < p.getChildCount()) {

                    pnode = findButtonNotHavingText(p.getChild(i), forbiddenStrings);
                    if (pnode != null)
                        break;

                    i++;
                }
            }
            break;

        }
		return pnode;
	}
	
    /**
     * Returns the first clickable match and recycles every other result, so the caller owns only
     * the returned node. Returns null if none is clickable.
     */
    public static AccessibilityNodeInfo findButtonById(AccessibilityNodeInfo node, String id)  {
    	AccessibilityNodeInfo ret = null;
		
    	List<AccessibilityNodeInfo> nodes = node.findAccessibilityNodeInfosByViewId(id);
    	for(AccessibilityNodeInfo n: nodes){
    		if(ret==null && n.isClickable()){
    			ret = n;
    		}else{
    			n.recycle();
    		}
    	}
    	return ret;
    }
    
    public static AccessibilityNodeInfo findButtonByText(AccessibilityNodeInfo node, String text)  {
    	AccessibilityNodeInfo ret = null;
		
    	List<AccessibilityNodeInfo> nodes = node.findAccessibilityNodeInfosByText(text);
    	for(AccessibilityNodeInfo n: nodes){
    		if(ret==null && n.isClickable()){
    			ret = n;
    		}else{
    			n.recycle();
    		}
    	}
    	return ret;
    }
    /**
     * Takes the first text match whether or not it is clickable. It returns that node's parent
     * only if the parent is clickable, otherwise null.
     */
    public static AccessibilityNodeInfo findClickablePanelByChildText(AccessibilityNodeInfo node, String text)  {
    	AccessibilityNodeInfo ret = null;
		
    	List<AccessibilityNodeInfo> nodes = node.findAccessibilityNodeInfosByText(text);
    	for(AccessibilityNodeInfo n: nodes){
    		if(ret==null){
    			ret = n;
    		}else{
    			n.recycle();
    		}
    	}
    	
    	
    	if(ret!=null){
    		AccessibilityNodeInfo parent = ret.getParent();
        	if(parent.isClickable()==false){
        		parent.recycle();
        		ret = null;
        	}
        	else{
        		ret = parent;
        	}
    	}
    	
    	return ret;
    }
    
    /**
     * Looks up a string resource by name in another installed package. Returns null if the package
     * is not installed or has no such string.
     */
    public static String getString(String resName, String packageName) {
        String name = null;
        try {
            Context context = UiTaskLib.getContext();
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int resId = res.getIdentifier(resName, "string", packageName);
            name = res.getString(resId);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            LogHelper.logx(e);
        }

        return name;
    }

    public static AccessibilityNodeInfo traverseNode(AccessibilityNodeInfo node){
        return traverseNode(0,node);
    }

    /**
     * Logs every node depth-first. No branch yields a non-null node, so the result is always null
     * and the whole tree is walked.
     */
    public static AccessibilityNodeInfo traverseNode(int depth, AccessibilityNodeInfo node){

        AccessibilityNodeInfo ret = null;
        if (node == null) {
            return null;
        }

        describeNode(depth, node);

        if (node.getChildCount() > 0) {

            int i = 0;
            while (i < node.getChildCount()) {

                ret  = traverseNode(depth+1, node.getChild(i));
                if (ret != null)
                    break;

                i++;
            }
        }
        return ret;
    }



    public static void describeNode(int depth, AccessibilityNodeInfo node){
        LogHelper.log("describeNode level  "+ depth);
        LogHelper.log("child getClassName "+ node.getClassName());
        LogHelper.log("child getViewIdResourceName "+ node.getViewIdResourceName());
        LogHelper.log("child getText " + node.getText());
        LogHelper.log("isClickable "+node.isClickable() );
        LogHelper.log("isEnabled "+node.isEnabled() );

        LogHelper.log("isCheckable "+node.isCheckable() );
        LogHelper.log("isChecked "+node.isChecked() );


    }



    /**
     * Returns a Resources object for the specified locale
     */
    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        // Copied so the passed context's own resources keep their locale.
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

}
