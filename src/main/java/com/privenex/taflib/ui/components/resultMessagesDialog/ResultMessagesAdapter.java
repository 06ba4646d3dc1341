/*
 * Renders an array of ResultMessage entries as list rows, showing each item as a separator bar, an
 * HTML raw message, or a plain message with a state icon and detail text that can be toggled open.
 * Each row's views are looked up once, kept in a ResultMessageHolder stored as the row's tag, and
 * reused when the list recycles the row. On every call, getView hides all views in the row and
 * then shows only those the current item needs.
 */
package com.privenex.taflib.ui.components.resultMessagesDialog;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.taflib.R;
import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;

/**
 * The adapter has no type argument, so getItem returns Object and getView casts each item back to
 * ResultMessage.
 */
public class ResultMessagesAdapter extends ArrayAdapter {
    /**
     * Context used to get the inflater, read the screen size and load drawables.
     */
    private Context mContext;

    public ResultMessagesAdapter(Context context, ResultMessage[] resultMessages) {
        // getView builds the rows itself and inflates this same layout, so the layout id here is
        // not what creates the rows.
        super(context, R.layout.result_messages_list_item, resultMessages);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ResultMessageHolder holder;

        // A null convertView means there is no recycled row, so a new row and holder are built;
        // otherwise the holder is read back from the tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.result_messages_list_item, parent, false);

            holder = new ResultMessageHolder();
            holder.ivStateIcon = (ImageView) convertView.findViewById(R.id.ivStateIcon);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
            holder.ivMoreInfoIcon = (ImageView) convertView.findViewById(R.id.ivMoreInfoIcon);
            holder.tvRawMsg = (TextView) convertView.findViewById(R.id.tvRawMsg);
            // Makes links in the HTML of raw messages respond to taps.
            holder.tvRawMsg.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvMoreInfo = (TextView) convertView.findViewById(R.id.tvMoreInfo);
            holder.vSeparator = convertView.findViewById(R.id.vSeparator);

            holder.ivMoreInfoIcon.setClickable(true);
            // The listener captures this row's holder, and the holder stays tied to the row view
            // through recycling, so the toggle always acts on the detail text of whatever item the
            // row shows now.
            holder.ivMoreInfoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.tvMoreInfo.getVisibility() == View.GONE) {
                        holder.tvMoreInfo.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvMoreInfo.setVisibility(View.GONE);
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ResultMessageHolder) convertView.getTag();
        }

        ResultMessage resultMessage = (ResultMessage) getItem(position);

        // A recycled row keeps the visibility of the item it last showed, so everything is hidden
        // first; otherwise a row reused from a separator would still show the bar. This also
        // collapses any detail text the user had opened.
        holder.tvMessage.setVisibility(View.GONE);
        holder.ivMoreInfoIcon.setVisibility(View.GONE);
        holder.ivStateIcon.setVisibility(View.GONE);
        holder.tvRawMsg.setVisibility(View.GONE);
        holder.vSeparator.setVisibility(View.GONE);
        holder.tvMoreInfo.setVisibility(View.GONE);

        if (resultMessage.isSeparator()) {
            holder.vSeparator.setVisibility(View.VISIBLE);
            Size size = DisplayHelper.getScreenSize(mContext);
            // The separator is one third of the screen width; for example, a 1080 px wide screen
            // gives a 360 px bar.
            ViewHelper.resizeViewWidth(holder.vSeparator, size.width/3);
        } else {
            if(resultMessage.isRaw()){
                holder.tvRawMsg.setVisibility(View.VISIBLE);
                holder.tvRawMsg.setText(Html.fromHtml(resultMessage.getMessage()));
            }else{
                // A positive state gets the positive icon and no more-info button, while a
                // negative state gets the negative icon and the button, so only failed items can
                // expand their details.
                if(resultMessage.getState() == true){
                    ViewHelper.setBackgroundOnUi(mContext, holder.ivStateIcon,
                            ResHelper.getResDrawable(mContext,R.drawable.ic_result_positive));
                    holder.ivMoreInfoIcon.setVisibility(View.GONE);
                } else{
                    ViewHelper.setBackgroundOnUi(mContext, holder.ivStateIcon,
                            ResHelper.getResDrawable(mContext,R.drawable.ic_result_negative));
                    holder.ivMoreInfoIcon.setVisibility(View.VISIBLE);
                }

                holder.tvMessage.setVisibility(View.VISIBLE);
                holder.ivStateIcon.setVisibility(View.VISIBLE);
                holder.tvRawMsg.setVisibility(View.GONE);
                ViewHelper.setBackgroundOnUi(mContext, holder.ivMoreInfoIcon,
                        ResHelper.getResDrawable(mContext,R.drawable.ic_result_more_info));

                holder.tvMessage.setText(resultMessage.getMessage());
            }
        }

        // The detail text is set for every item, including separators and raw items, but it only
        // appears through the more-info button, which is shown only for negative items.
        holder.tvMoreInfo.setText(resultMessage.getMoreInfo());

        return convertView;
    }

    /**
     * Holds the views of a result message list item.
     */
    static class ResultMessageHolder {
        TextView tvMessage;
        TextView tvRawMsg;
        TextView tvMoreInfo;
        ImageView ivStateIcon;
        ImageView ivMoreInfoIcon;
        View vSeparator;
    }
}
