/*
 * Base class for one UI automation step run against an accessibility node tree. execute stores the
 * given root only while onExecute runs; subclasses override onExecute, and the protected finders
 * search that root through UiTaskUtil. TaskStage.setManager injects the manager, and the context
 * is taken from UiTaskLib when the action is constructed.
 */
package com.privenex.uitasks;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;
import java.util.Locale;

public class TaskAction {
    protected UiTaskManager mManager;

    protected AccessibilityNodeInfo mRoot;
    public static String TAG = TaskAction.class.getSimpleName();

    protected Context mContext = UiTaskLib.getContext();

    public void initialize() {

    }

    /**
     * mRoot is null before and after this call, so the find helpers are meant for use only from
     * inside onExecute.
     */
    public TResult execute(AccessibilityNodeInfo root) {
        mRoot = root;
        TResult result = onExecute();
        mRoot = null;
        return result;
    }

    public void setManager(UiTaskManager manager) {
        mManager = manager;
    }


    public UiTaskManager manager(){
        return mManager;
    }

    /**
     * The default returns null. TaskStage.executeActions then calls getSuccess on it, and
     * TaskStage.execute catches the resulting exception and reports an error, so subclasses must
     * return a TResult.
     */
    protected TResult onExecute() {

        return null;
    }

    protected void performClick(AccessibilityNodeInfo node){
        node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    protected String getSettingsString(String name) {
        return UiTaskUtil.getString(name, UiTaskUtil.PACKAGE_SETTINGS);
    }

    protected String getSystemString(String name) {
    return UiTaskUtil.getString(name, UiTaskUtil.PACKAGE_SYSTEM);
}

    protected String getSystemLocalizedString(final int stringId) {
        return UiTaskUtil.getLocalizedResources(mContext, Locale.getDefault()).getString(stringId);
    }

    protected String getString(final int stringId) {
        return  mContext.getResources().getString(stringId);
    }

    protected void describeView() {
        UiTaskUtil.traverseNode(mRoot);
    }

    protected AccessibilityNodeInfo findClickablePanelByChildText(String text) {
        return UiTaskUtil.findClickablePanelByChildText(mRoot, text);
    }

    protected AccessibilityNodeInfo findButtonByText(String text) {
        return UiTaskUtil.findButtonByText(mRoot, text);
    }

    protected AccessibilityNodeInfo findButtonById(String id) {

        return UiTaskUtil.findButtonById(mRoot, id);
    }

    protected List findSettingsNodesById(String id) {
        return findSettingsNodesById(mRoot, id);
    }

    protected AccessibilityNodeInfo findButtonNotHavingText(List<String> text) {
        return UiTaskUtil.findButtonNotHavingText(mRoot, text);
    }

    /**
     * Looks the id up under the Settings app's package first and falls back to the framework
     * namespace only when that gives an empty list. For id "title" it queries
     * com.android.settings:id/title, then android:id/title.
     */
    protected List findSettingsNodesById(AccessibilityNodeInfo mRootNode, String id) {
        List nodes = mRootNode
                .findAccessibilityNodeInfosByViewId("com.android.settings:id/" + id);
        if (nodes.isEmpty()) {
            nodes = mRootNode.findAccessibilityNodeInfosByViewId("android:id/" + id);
        }
        return nodes;
    }

    /**
     * Uses the same two-namespace fallback as findSettingsNodesById, but for a single button,
     * falling back when the first lookup returns null.
     */
    protected AccessibilityNodeInfo findSettingsButtonById(String id) {
        AccessibilityNodeInfo node = UiTaskUtil.findButtonById(mRoot, "com.android.settings:id/" + id);

        if (node == null)
            node = UiTaskUtil.findButtonById(mRoot, "android:id/" + id);
        return node;
    }
}
