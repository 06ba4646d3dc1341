/*
 * Base support-library fragment that adds optional lifecycle tracing, readiness checks and
 * visibility tracking for its subclasses. Each lifecycle override calls through to the superclass
 * and logs the callback under getClassTag, but only when allowTracingCycles, false by default, is
 * overridden to return true. Volatile flags record whether the fragment is between onStart and
 * onStop, and whether setUserVisibleHint last reported it visible; the visibility flag drives the
 * onFragmentVisible and onFragmentInvisible hooks. Activity results are passed on to child
 * fragments, and onDestroy unbinds the view's drawables and asks for garbage collection.
 */
package com.privenex.taflib.ui.custom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.interfaces.ICustomActivity;

import java.lang.reflect.Field;
import java.util.List;

public abstract class CustomFragment  extends Fragment {
    public static String TAG = CustomFragment.class.getSimpleName();

    /**
     * Set only by setUserVisibleHint; volatile so a read on any thread sees the latest value.
     */
    private volatile boolean mIsVisible = false;
    private volatile boolean mIsPaused = true;
    /**
     * True from the end of onStart until the start of onStop.
     */
    private volatile boolean mIsUiReady;
    String mCustomTag;
    /**
     * Name used in every trace log line.
     */
    public abstract String getClassTag();

//-------------------------- Initialization & Destruction ---------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs each time the fragment is created, with the host activity's application context.
        Gtaf.init(getActivity().getApplicationContext());
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onCreate");
        }
    }
//---------------------------------- Reflection Tricks ------------------------------------------

    /**
     * Sets the private Fragment.mActivity field through reflection, which changes
     * what Fragment.getActivity returns.
     *
     * BE CAREFUL when using this !
     */
    public void setActivity(Activity activity){
        Field actField = null;
        try {
            // Looked up on the support Fragment class by its field name; a missing field or
            // refused access is rethrown as an unchecked RuntimeException.
            actField = Fragment.class.getDeclaredField("mActivity");
            actField.setAccessible(true);
            actField.set(this, activity);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

//---------------------------------------------------------------------------------------------

    public boolean isReady(){
        // Like isActivityReady, but also requires the fragment to be added to its activity.
        return (getActivity() != null && !getActivity().isFinishing() && isAdded());
    }

    // isActivityReady, can we execute activity commands
    public boolean isActivityReady(){
        return (getActivity() != null && !getActivity().isFinishing());
    }
    // isTransactReady, can we execute transactions
    public boolean isTransactReady(){
        boolean ready = false;
        // The host must implement ICustomActivity, or the cast throws a ClassCastException; with
        // no activity the result stays false.
        ICustomActivity act = (ICustomActivity) getActivity();
        if( act != null){
            // Ready only before the activity's state is saved, because committing fragment
            // transactions after that point throws an IllegalStateException.
            ready = !act.isStateSaved();
        }
        return ready;
    }

    public boolean isUiReady(){
        return mIsUiReady;
    }
// ----------------------------------------------------------------------------

    protected void setCustomTag(String tag){
        mCustomTag =tag;
    }

    protected String getCustomTag(){
        return mCustomTag;
    }
    /**
     * Subclasses override this to turn on the trace logging in every callback.
     */
    protected boolean allowTracingCycles(){
        return false;
    }

//----------------------------------- User Visible Management ---------------------------------------------------------------

    /**
     * Visibility as tracked through setUserVisibleHint.
     */
    public boolean myIsVisible(){
        return mIsVisible;

    }

    /**
     * Hook for subclasses; by default it only logs.
     */
    public void onFragmentVisible(){
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onFragmentVisible");
        }
    }

    public void onFragmentInvisible(){
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onFragmentInvisible");
        }
    }

    public void onRegisterInPagerAdapter(){
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onRegisterInPagerAdapter");
        }
    }
//---------------------------------------------------------------------------------

    /**
     * Tracks visibility and calls onFragmentVisible / onFragmentInvisible when it changes.
     * @param isVisibleToUser true if Fragment is visible
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Trace: true then false calls onFragmentVisible and then onFragmentInvisible. A false
        // hint while already invisible calls nothing, so the invisible hook only fires after a
        // visible state. Two true hints in a row call onFragmentVisible twice.
        if(isVisibleToUser){
            mIsVisible = true;
            onFragmentVisible();
        } else if(mIsVisible){
            onFragmentInvisible();
            mIsVisible = false;
        }

    }
//---------------------------------- Frag Life Cycle ------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onAttach");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onCreateView");
        }
        // Returns the superclass view, which is null by default, so subclasses that show a view
        // must supply it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onActivityCreated");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onStart");
        }
        // Set after super.onStart, so isUiReady becomes true only once the fragment is started.
        mIsUiReady = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onResume");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onPause");
        }
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so isUiReady is already false while the fragment stops.
        mIsUiReady = false;
        super.onStop();
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onStop");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag() + " : onDestroyView");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

         if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag()+" : onDestroy");
        }

        // Releases the drawables held by the fragment's view; the garbage collection request that
        // follows is only a hint to the JVM.
        ViewHelper.unbindDrawables( getView());
        Runtime.getRuntime().gc();

    }
    @Override
    public void onDetach() {
        super.onDetach();
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag() + " : onDetach");
        }
    }

//---------------------------------- After Create Callbacks------------------------------------------

    public void onChildViewReady(){
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag() + " : onChildViewReady");
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag() + " : onViewStateRestored");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag() + " : onSaveInstanceState");
        }
    }
    //---------------------------------- Menu Management ------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag() + " : onCreateOptionsMenu");
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag() + " : onPrepareOptionsMenu");
        }
    }

//---------------------------------- Nested Frags Management ------------------------------------------
    /**
     * Forwards the activity result to the nested child fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(allowTracingCycles()){
            LogHelper.log("Frag " + getClassTag() + " : onActivityResult");
        }

        // The list and each entry are null-checked, then every child receives the same request
        // code, result code and data. A child that is itself a CustomFragment passes the result on
        // to its own children in turn.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment fragment : childFragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
