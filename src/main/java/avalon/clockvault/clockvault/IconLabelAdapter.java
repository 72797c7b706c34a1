/*
 * List adapter that shows one row per label id, each row an icon image and a string, taken from
 * parallel arrays of resource ids. Rows are recycled through a view holder stored as the row's
 * tag.
 */
package avalon.clockvault.clockvault;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class IconLabelAdapter extends BaseAdapter {
    int[] iconIds;
    int[] labelIds;
    LayoutInflater inflater;
    private Context context;

    public IconLabelAdapter(Context context, int[] labelIds, int[] iconIds) {
        this.context = context;
        this.labelIds = labelIds;
        this.iconIds = iconIds;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The count comes from labelIds alone, so iconIds must be at least as long, or getView throws
     * for the extra positions.
     */
    public int getCount() {
        return this.labelIds.length;
    }

    /**
     * No item objects or ids are exposed, so callers work from the position.
     */
    public Object getItem(int paramInt) {
        return null;
    }

    public long getItemId(int paramInt) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        IconLabelAdapter.ViewHolder holder  =new IconLabelAdapter.ViewHolder(this);
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.c_imageiew_xml, parent, false);
            holder.icon = ((ImageView)convertView.findViewById(R.id.iv_appIcon));
            holder.label = ((TextView)convertView.findViewById(R.id.tv_appLabel));
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder saved as its tag, which skips the findViewById
            // lookups.
            holder = (IconLabelAdapter.ViewHolder)convertView.getTag();
        }

        holder.icon.setImageResource(this.iconIds[position]);
        // labelIds hold string resource ids, and each one is resolved every time a row is bound.
        holder.label.setText(this.context.getResources().getString(this.labelIds[position]));

        return convertView;
    }

    public class ViewHolder {
        ImageView icon;
        TextView label;
        final IconLabelAdapter adapter;

        public ViewHolder(IconLabelAdapter paramIconLabelAdapter){
            this.adapter = paramIconLabelAdapter;
        }
    }
}
