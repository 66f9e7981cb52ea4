package com.solnonia.drivertraq.form;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnonia.hvat.adapter.FilterableListAdapter;
import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.util.ImageLoadListener;
import com.solnonia.vtlib.util.ImageLoadTask;

import java.util.List;

/**
 * Lists forms with optional thumbnails; thumbnails are keyed by form id.
 */
public class FormAdapter extends FilterableListAdapter implements ImageLoadListener {

    private LayoutInflater inflater4;
    private Bitmap defaultImage;
    boolean showThumbnails = false;

    // Thumbnails cached by form id
    private android.support.v4.util.LongSparseArray<Bitmap> bitmapCache;

    @Override
    public Object getItem(int position) {
        return getForm(position);
    }

    public FormAdapter(Context context, List<Form> forms) {
        super(context, 0, forms);

        inflater4 = LayoutInflater.from(context);
        bitmapCache = new android.support.v4.util.LongSparseArray<>();
        defaultImage = BitmapFactory.decodeResource(context.getResources(), DrawableIds.default_forms_default_image);
    }

    public FormAdapter setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
        return this;
    }

    public Form getForm(int position) {
        return (Form) super.getItem(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormViewHolder holder;

        // A recycled row keeps its holder in its tag, so views are looked up once per inflation.
        if (convertView == null) {
            convertView = inflater4.inflate(LayoutIds.layout_form_item, parent, false);
            holder = new FormViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (FormViewHolder)convertView.getTag();
        }

        Form f = getForm(position);

        holder.nameView.setText(f.getName());
        // The form tag tells the async callback which form the row shows. The default image is
        // shown first so a recycled row never keeps the previous form's thumbnail.
        holder.thumbnail.setTag(f);
        holder.thumbnail.setImageBitmap(defaultImage);
        if(showThumbnails) {
            // Saved forms with media show their first media image; all others show a preset chosen
            // by name.
            if (f.getId() > -1 && f.getMedia().size() > 0) {
                loadMediaImage(
                        getForm(position).getMedia().get(0),
                        holder.thumbnail,
                        f.getId()
                );
            } else {
                loadFormImage(f, holder.thumbnail, f.getId());
            }
        }

        // Forms without a valid id are hidden
        convertView.setVisibility(f.getId() > -1 ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * form_id receives the form id.
     */
    private void loadFormImage(Form f, ImageView imageView, long form_id) {
        Context c = inflater4.getContext();
        Resources r = c.getResources();

        // Read/load the preset image
        String[] names = r.getStringArray(ArrayResourceIds.appBasedDefaultInspectionForms_names);
        TypedArray images = r.obtainTypedArray(ArrayResourceIds.appBasedDefaultInspectionForms_images);

        Bitmap bitmap = bitmapCache.get(form_id);

        if (bitmap == null) {
            bitmap = defaultImage;

            // Names match case-insensitively; with no match the default image is used.
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(f.getName())) {
                    bitmap = BitmapFactory.decodeResource(r, images.getResourceId(i, 0));
                    break;
                }
            }

            // Stored even when it is the default, so the name search runs once per form.
            bitmapCache.put(form_id, bitmap);

            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        images.recycle();
    }

    @Override
    public void onImageLoaded(Bitmap image, Media media, ImageView imageView) {
        // The tag holds the Form set in getView; a row rebound to another form since the load began is skipped.
        Form f = (Form) imageView.getTag();
        if (f.getId() < 0 || f.getMedia().size() == 0 || f.getMedia().get(0) != media) {
            return;
        }
        long form_id = f.getId();

        // The first image stored for a form is kept; later loads display the cached one.
        if (bitmapCache.get(form_id) == null) {
            bitmapCache.put(form_id, image);
        }

        imageView.setImageBitmap(bitmapCache.get(form_id));
    }


    private void loadMediaImage(Media media, ImageView imageView, long form_id) {
        if (bitmapCache.get(form_id) == null) {
            ImageLoadTask task = new ImageLoadTask(media, imageView);
            task.execute(form_id);
            task.setListener(this);
        } else {
            imageView.setImageBitmap(bitmapCache.get(form_id));
            imageView.setVisibility(showThumbnails ? View.VISIBLE : View.GONE);
        }
    }
}
