/*
 * Tests build fake Settings screens with button() and screen(), then pass each tree to the service
 * with show(), which calls onAccessibilityEvent before returning. Any action the service performs
 * on a button is appended to clicks, so a test checks the clicks and their order afterwards. The
 * shadows only take effect when Robolectric is configured to use them.
 */
package com.privenex.appkiller.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowAccessibilityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Settings app's screens as the accessibility service sees them: window events whose source
 * is a node tree, with the clicks on its buttons logged. The two shadows give Robolectric's phone
 * what the system's accessibility framework does: the node search and the service's info.
 */
public class SettingsApp {
    /**
     * Window class names for show(); the service sees them through the event's getClassName.
     */
    public static final String APP_INFO = "com.android.settings.applications.InstalledAppDetailsTop";
    public static final String DIALOG = "android.app.AlertDialog";

    /** The ids (or texts) of the buttons clicked, in order. */
    public final List<String> clicks = new CopyOnWriteArrayList<>();

    /**
     * Every action performed on the node is logged, whatever its kind: the listener records the
     * id, or the text when the id is null. The enabled flag is only set, so clicking a disabled
     * button is still logged.
     */
    public AccessibilityNodeInfo button(final String id, String text, boolean enabled) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(id);
        node.setText(text);
        node.setClickable(true);
        node.setEnabled(enabled);
        ((ShadowAccessibilityNodeInfo) Shadow.extract(node)).setOnPerformActionListener(
                (action, arguments) -> clicks.add(id == null ? text : id));
        return node;
    }

    /**
     * Children are added in the order given, so getChild(i) returns the i-th argument; with no
     * arguments the root is an empty screen.
     */
    public AccessibilityNodeInfo screen(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo child : children) {
            ((ShadowAccessibilityNodeInfo) Shadow.extract(root)).addChild(child);
        }
        return root;
    }

    /**
     * The event's source is the given root, so the service reads the tree through getSource.
     */
    public static void show(AccessibilityService service, String windowClass, AccessibilityNodeInfo root) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(windowClass);
        event.setPackageName("com.android.settings");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        service.onAccessibilityEvent(event);
    }

    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowSearchableNode extends ShadowAccessibilityNodeInfo {
        @RealObject
        AccessibilityNodeInfo mNode;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            // The match is a case-insensitive substring: the query is lower-cased once here and
            // each node's text in collect, so "force stop" finds "FORCE STOP".
            collect(mNode, null, text.toLowerCase(Locale.ROOT), found);
            return found;
        }

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            // A null text makes collect match only on an exact, case-sensitive view id.
            collect(mNode, id, null, found);
            return found;
        }

        /**
         * The walk is depth-first and pre-order, starting at the node searched on, so that node
         * itself can be in the result and a parent comes before its children. When both id and
         * text are null, nothing matches.
         */
        private static void collect(AccessibilityNodeInfo node, String id, String text, List<AccessibilityNodeInfo> found) {
            CharSequence nodeText = node.getText();
            if ((id != null && id.equals(node.getViewIdResourceName()))
                    || (text != null && nodeText != null && nodeText.toString().toLowerCase(Locale.ROOT).contains(text)))
                found.add(node);
            for (int i = 0; i < node.getChildCount(); i++) {
                collect(node.getChild(i), id, text, found);
            }
        }
    }

    @Implements(AccessibilityService.class)
    public static class ShadowConnectedService extends ShadowAccessibilityService {
        /**
         * Starts as an empty info rather than null, so getServiceInfo works before any
         * setServiceInfo; setServiceInfo keeps the caller's own object.
         */
        private AccessibilityServiceInfo mInfo = new AccessibilityServiceInfo();

        @Implementation
        protected AccessibilityServiceInfo getServiceInfo() {
            return mInfo;
        }

        @Implementation
        protected void setServiceInfo(AccessibilityServiceInfo info) {
            mInfo = info;
        }
    }
}
