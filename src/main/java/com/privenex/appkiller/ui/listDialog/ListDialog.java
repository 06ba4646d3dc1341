/*
 * Abstract dialog fragment showing a list of T items loaded off the main thread, with taps passed
 * to subclass hooks. createTitleView and createView inflate layouts and keep the views.
 * onActivityCreated sets the title and builds the adapter once. onStart either starts a
 * LoadListTask, which fills the adapter and sets mListLoaded, or rebinds an adapter that is
 * already loaded. onStop cancels a pending load and clears the flag so the next onStart reloads.
 */
package com.privenex.appkiller.ui.listDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privenex.appkiller.R;
import com.privenex.appkiller.ui.PersistingDialogFragment;

import java.util.List;

public abstract class ListDialog<T> extends PersistingDialogFragment {
    AppCompatDialog mDialog;
    ArrayAdapter mListAdapter;
    ListView mListView;
    View mEmptyView;
    ProgressBar mProgressBar;
    /**
     * Set by LoadListTask once items are in the adapter; invalidateData clears it to force a
     * reload on the next onStart.
     */
    boolean mListLoaded;
    private final String mTitle;
    TextView mTitleView;
    private int mTheme;
    private ImageButton mBackButton;
    /**
     * Non-null only while a load is pending; the task clears it itself on finish or cancel.
     */
    LoadListTask mLoadListTask;
    private boolean mShowBackButton;
    boolean mDismissOnSelection;

    public ListDialog(String title){
        super();
        mTitle = title;
        init();
    }


    /**
     * Defaults applied by the constructor: dismiss on tap, back button hidden, theme 0 until
     * setTheme is called.
     */
    void init(){
        mDismissOnSelection = true;
        mShowBackButton = false;
        mTheme = 0;
    }

    public void setDismissOnSelection(boolean v){
        mDismissOnSelection = v;
    }
    public void setShowBackButton(boolean v){
        mShowBackButton = v;
        // The button exists only after createTitleView, so before that only the flag is stored and
        // createTitleView applies it.
        if(mBackButton != null)
            mBackButton.setVisibility(v ? View.VISIBLE:View.GONE);
    }

    public String getTitle() {
        return mTitle;
    }
    public void setDisplayedTitle(String title){
        mTitleView.setText(title);
    }

    public boolean isShowing(){
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTheme(int theme){
        mTheme = theme;
    }
    @Override
    public int getTheme() {
        return mTheme;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle(mTitle);

        // Built only once, so a rebuilt activity reuses the same adapter and items while this
        // fragment instance survives.
        if(mListAdapter == null)
            mListAdapter = buildAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // createView must have run before this, since mListView and mProgressBar come from it.
        // While loading, the progress bar serves as the list's empty view.
        if(!mListLoaded){
            mListView.setEmptyView(mProgressBar);
            mLoadListTask = new LoadListTask(this);
            mLoadListTask.execute();
        }
        else{
            mListView.setAdapter(mListAdapter);
        }

    }

    @Override
    public void onStop() {
        if(mLoadListTask != null){
            // cancel(false) lets loadItems finish but sends its result to onCancelled, which adds
            // nothing.
            mLoadListTask.cancel(false);
            mLoadListTask = null;
            mListLoaded = false;
        }
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs the subclass hook before the framework handling; a dismiss after selection does not
        // come through here.
        onCanceled();
        super.onCancel(dialog);
    }

    public void invalidateData() {
        mListLoaded = false;
        mListAdapter.clear();
    }


    public View createTitleView(){
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_list_dialog_title, null);
        mBackButton  = (ImageButton)contentView.findViewById(R.id.back_button);
        mTitleView = (TextView)contentView.findViewById(R.id.text);
        mTitleView.setText(mTitle);

        if(mShowBackButton)
            mBackButton.setVisibility(View.VISIBLE);
        else
            mBackButton.setVisibility(View.GONE);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked();
            }
        });

        return contentView;
    }

    public View createView(){
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_list_dialog_content, null);
        mListView = (ListView) contentView.findViewById(R.id.list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                T item = (T) mListAdapter.getItem(i);
                if(item != null) {
                    onItemSelected(item);
                    // getChildAt counts only visible rows, so the adapter position is shifted:
                    // tapping position 12 with row 10 first on screen gives child 2.
                    int itemPosition    = i - mListView.getFirstVisiblePosition();
                    View itemView = mListView.getChildAt(itemPosition);
                    onRowClicked(i, itemView, item);
                }
                // Dismisses even when the tapped item was null.
                if(mDismissOnSelection)
                    dismiss();
            }
        });

        mProgressBar = (ProgressBar)contentView.findViewById(R.id.progress);


        return contentView;

    }


    ArrayAdapter getAdapter(){
        return mListAdapter;
    }

    protected abstract ArrayAdapter buildAdapter();

    protected abstract void onItemSelected(T item);
    protected abstract void onItemsSelected(List items);
    protected abstract void onRowClicked(int position, View rowView, T item);
    protected abstract List loadItems();
    protected void onCanceled(){}

    protected boolean onBackButtonClicked(){return false;}
}
