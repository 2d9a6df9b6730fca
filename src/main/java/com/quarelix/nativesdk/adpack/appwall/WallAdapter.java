/*
 * Binds Appwall's wall items to ListView rows. Rows are inflated from a layout file by the
 * package's own LayoutInflater and reused through a ViewHolder kept in the row tag; each bind sets
 * name and description and asks ImageLoader for the icon, which WallIconCallback places in the
 * row's ImageView.
 */
package com.quarelix.nativesdk.adpack.appwall;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarelix.nativesdk.CachePaths;
import com.quarelix.nativesdk.adpack.appwall.layout.LayoutInflater;
import com.quarelix.nativesdk.adpack.appwall.layout.ViewIds;
import com.quarelix.nativesdk.adpack.appwall.util.image.ImageLoader;
import com.quarelix.nativesdk.util.FileNames;

import java.util.List;

public final class WallAdapter extends BaseAdapter
{
    private String layoutPath = "/com/ak/res/layout/ak_appwall_item.xml";
    
    private Context context;
    
    private List<WallItem> items;
    
    public final void setContext(Context context)
    {
        this.context = context;
    }
    
    /**
     * Keeps the caller's list itself, not a copy, so later changes to Appwall's list show after
     * notifyDataSetChanged.
     */
    public final void setItems(List<WallItem> items)
    {
        this.items = items;
    }
    
    @Override
    public final int getCount()
    {
        // Before setItems is called the list is null and the adapter reports zero rows.
        if (items != null)
        {
            return items.size();
        }
        
        return 0;
    }
    
    @Override
    public final Object getItem(int position)
    {
        // Returns null for every position; the item click listener reads Appwall's list by
        // position instead.
        return null;
    }
    
    @Override
    public final long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        WallItem item = items.get(position);
        ViewHolder holder;
        
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // views are looked up once and stored in a ViewHolder.
        if (convertView == null)
        {
            LayoutInflater inflater = new LayoutInflater(context);
            convertView = inflater.inflate(layoutPath, null);
            // Inflating with a null parent leaves the row without layout params, so rows on KitKat
            // and older get full width and wrapped height set explicitly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            {
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            }
            
            holder = new ViewHolder();
            
            holder.icon = convertView.findViewById(ViewIds.getId(layoutPath,
                "icon"));
            holder.name = convertView.findViewById(ViewIds.getId(layoutPath,
                "name"));
            holder.desc = convertView.findViewById(ViewIds.getId(layoutPath,
                "desc"));
            
            // The name is cut with an ellipsis at its end, and the description at three lines.
            holder.name.setEllipsize(TextUtils.TruncateAt.END);
            holder.desc.setMaxLines(3);
            holder.desc.setEllipsize(TextUtils.TruncateAt.END);
            
            convertView.setTag(holder);
        }
        else
        {
            // A reused row already carries the ViewHolder stored by the branch above.
            holder = (ViewHolder) convertView.getTag();
        }
        
        // update
        ImageView icon = holder.icon;
        ImageLoader loader = ImageLoader.getInstance();
        String iconUrl = item.campaign.getIconUrl();
        WallIconCallback callback = new WallIconCallback(this, icon);
        // local cache file for the icon, null when there is no url
        String cachePath = iconUrl == null ? null
            : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? CachePaths.imageDir + FileNames.fromUrl(iconUrl)
            : CachePaths.legacyImageDir + FileNames.fromUrl(iconUrl);
        loader.load(iconUrl, iconUrl, cachePath, true, false, callback);
        holder.name.setText(item.campaign.getAppName());
        holder.desc.setText(item.campaign.getAppDesc());
        
        return convertView;
    }
    
    /**
     * The views of one row, kept in the row's tag.
     */
    static final class ViewHolder
    {
        ImageView icon;
        TextView name;
        TextView desc;
    }
}
