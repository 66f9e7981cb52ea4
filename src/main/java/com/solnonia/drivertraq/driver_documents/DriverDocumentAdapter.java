/*
 * Binds a cursor of driver daily documents to list or grid rows, tracks a set of selected
 * documents keyed by id, and loads thumbnails asynchronously with an in-memory cache. For each row
 * bindView reads the document and its driver daily from their stores, fills a DocumentViewHolder
 * and attaches click listeners that call back into the adapter and its DocumentActionListener.
 * Selection changes report the new count to the listener, so setListener must be called before any
 * selection is made or cleared. The list-or-grid mode picks both the inflated layout and the
 * reported view type.
 */
package com.solnonia.drivertraq.driver_documents;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentDao;
import com.solnonia.vtlib.util.ImageLoadListener;
import com.solnonia.vtlib.util.ImageLoadTask;

public class DriverDocumentAdapter extends CursorAdapter implements ImageLoadListener {
    private Context context;
    /**
     * Thumbnails keyed by media id; the first bitmap loaded for an id is the one kept.
     */
    private LongSparseArray<Bitmap> thumbnailCache;
    /**
     * Selected documents keyed by document id, so selecting the same document twice keeps one
     * entry.
     */
    private LongSparseArray<DriverDailyDocument> selectedDocuments;

    private boolean listMode = false;
    DocumentActionListener listener;

    /**
     * Alternating row backgrounds, indexed by cursor position modulo two.
     */
    private int[] rowBackgrounds = {DrawableIds.list_view_even_row, DrawableIds.list_view_odd_row};

    public DriverDocumentAdapter(Context context, Cursor c) {
        super(context, c, 0);
        this.context = context;
        thumbnailCache = new LongSparseArray<>();
        selectedDocuments = new LongSparseArray<>();
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        DocumentViewHolder viewHolder = (DocumentViewHolder) view.getTag();

        // Views from newView have no tag yet, so the holder is built on the first bind and reused
        // for later binds of a recycled view.
        if(viewHolder == null) {
            viewHolder = new DocumentViewHolder(this, view);
            view.setTag(viewHolder);
        }

        //Row color
        if (listMode) {
            // Position 0 uses the first background and position 3 the second (3 % 2 = 1); grid
            // mode leaves backgrounds untouched.
            view.setBackgroundResource(rowBackgrounds[c.getPosition() % 2]);
        }

        // Each bind does a fresh lookup of the driver daily by the document's driver daily id; a
        // null result blanks the date.
        DriverDailyDocumentDao dao = new DriverDailyDocumentDao(this.context);
        DriverDailyDocument document = dao.readDocument(c);
        DriverDailyDao driverDailyDao = new DriverDailyDao(this.context);
        IDriverDaily driverDaily = (IDriverDaily) driverDailyDao.findById(document.getDriverDailyId());
        // get(0) requires every listed document to have at least one media item.
        Media media = document.getMedia().get(0);

        //Image loading
        viewHolder.thumbnail.setImageBitmap(null);
        // The image is cleared first so a recycled view stops showing the previous row's thumbnail
        // while the new one loads.
        loadThumbnail(media, viewHolder.thumbnail);

        viewHolder.typeText.setText(document.getDocumentType());

        if(driverDaily != null) {
            viewHolder.dateText.setText(driverDaily.getDate().toString("MMM dd, yyyy"));
        } else {
            viewHolder.dateText.setText(null);
        }

        viewHolder.editButton.setOnClickListener(new DeleteClickListener(this, document));
        viewHolder.deleteButton.setOnClickListener(new OpenDocumentClickListener(this, document));

        //Check box
        CheckBox checkBox = viewHolder.checkBox;
        // The check state is restored from selectedDocuments because a recycled checkbox would
        // otherwise keep another row's state.
        checkBox.setChecked(isSelected(document));

        checkBox.setOnClickListener(new SelectCheckBoxClickListener(this, checkBox, document));
        // A row tap simulates a checkbox click, so it toggles the box and goes through the same
        // selection path.
        view.setOnClickListener(new RowClickListener(this, checkBox));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group) {
        View view;

        if (listMode) {
            view = LayoutInflater.from(context).inflate(LayoutIds.drivertraq_document_list_row, group, false);
        } else {
            view = LayoutInflater.from(context).inflate(LayoutIds.drivertraq_document_grid_row, group, false);
        }

        return view;
    }

    /**
     * Returns 0 for list rows and 1 for grid rows.
     * @param position The position in the group.
     * @return The view type of the row.
     */
    @Override
    public int getItemViewType(int position) {
        // Separate types keep the recycler from handing a list-layout view to grid mode or the
        // reverse after a mode switch.
        return listMode ? 0 : 1;
    }

    /**
     * There are two view types: list rows and grid rows.
     * @return  The  number of types of views that will be created by this adapter.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setListener(DocumentActionListener listener) {
        this.listener = listener;
    }

    public boolean isListMode() {
        return listMode;
    }

    public void setListMode(boolean listMode) {
        // Only affects rows bound or created afterwards; nothing here refreshes rows already
        // shown.
        this.listMode = listMode;
    }

    public void setDocumentSelected(DriverDailyDocument document, boolean selected) {
        if (selected) {
            // Every selection change reports the new count through listener, which must already be
            // set.
            selectedDocuments.put(document.getId(), document);
        } else {
            selectedDocuments.delete(document.getId());
        }
        listener.onSelectionCountChanged(getSelectedCount());
    }

    public LongSparseArray<DriverDailyDocument> getSelectedDocuments() {
        return selectedDocuments;
    }

    public int getSelectedCount() {
        return selectedDocuments.size();
    }

    public void clearSelection() {
        selectedDocuments.clear();
        // Rebinding the visible rows makes their checkboxes show as unchecked.
        notifyDataSetChanged();
        listener.onSelectionCountChanged(getSelectedCount());
    }

    private void loadThumbnail(Media media, ImageView imageView) {
        // The tag records which media the view is waiting for; onImageLoaded compares against it
        // because a recycled view may have moved on to another row.
        imageView.setTag(Long.valueOf(media.getId()));
        if (thumbnailCache.get(media.getId()) == null) {
            ImageLoadTask imageLoadTask = new ImageLoadTask(media, imageView);
            imageLoadTask.execute(media.getId());
            imageLoadTask.setListener(this);
        } else {
            imageView.setImageBitmap(thumbnailCache.get(media.getId()));
        }
    }

    @Override
    public void onImageLoaded(Bitmap image, Media media, ImageView imageView) {
        // An already cached bitmap for the id is kept, and the cached one is what gets drawn.
        if (thumbnailCache.get(media.getId()) == null) {
            thumbnailCache.put(media.getId(), image);
        }

        // Example: a view tagged for media 7 is rebound to media 9 before 7 finishes; the late
        // result for 7 is cached but not drawn in that view.
        if (Long.valueOf(media.getId()).equals(imageView.getTag())) {
            imageView.setImageBitmap(thumbnailCache.get(media.getId()));
        }
    }

    private boolean isSelected(DriverDailyDocument document) {
        // Membership is by document id, so a different object with the same id counts as selected.
        return selectedDocuments.get(document.getId()) != null;
    }
}
