/*
 * Maps inspection item rows to and from typed InspectionItem objects through the content resolver,
 * and queues batch operations that keep an inspection's items and their attached media in step
 * with the model. readItem picks a concrete item class from the stored type, fills its fields and
 * then loads its media through a MediaDbAdapter bound to the inspection media table; toValues is
 * the reverse mapping. Each write path appends the item operation first and then calls syncMedia
 * with that operation's index, so media for a new item can take their reference id from the item
 * insert's result. syncInspectionItems expects the inspection's own operation to be last in the
 * list already.
 */
package com.solnonia.vtlib.provider.forms;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.form.model.BooleanItem;
import com.solnonia.vtlib.form.model.DecimalItem;
import com.solnonia.vtlib.form.model.FeedbackType;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.form.model.ItemType;
import com.solnonia.vtlib.form.model.TextItem;
import com.solnonia.vtlib.form.model.TriStateItem;
import com.solnonia.vtlib.model.impl.AssetType;
import com.solnonia.vtlib.provider.InspectionItemTable;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;
import com.solnonia.vtlib.util.EnumParser;

import java.util.List;

import org.joda.time.DateTime;

public class InspectionItemDbAdapter extends BaseModelProvider {
	private final String className = getClass().getSimpleName();
	/**
	 * Bound to the inspection media table in the constructor; used both to load each item's media
	 * and to queue media operations right after each item operation.
	 */
	private MediaDbAdapter mediaAdapter;

	@Override
	public ContentValues toContentValues(IModel model) {
		return toValues((InspectionItem) model);
	}

	@Override
	public void addInsertOperation(List operations, IModel model) {
		addInsertOperation(operations, (InspectionItem) model);
	}

	@Override
	public void addUpdateOperation(List operations, IModel model, boolean skipRestState,
								 boolean skipModifiedDate) {
		addUpdateOperation(operations, (InspectionItem) model, skipRestState, skipModifiedDate);
	}

	@Override
	public IModel toModel(Cursor c) {
		return readItem(c);
	}

	public InspectionItemDbAdapter(Context context) {
		super(context, InspectionItemTable.inspectionItemUri);
		mediaAdapter = MediaDbAdapter.createForInspections(context);
	}

	/**
	 * Returns null, after logging, when the stored type is none of the four known kinds, so
	 * callers must allow for a null result.
	 */
	public InspectionItem readItem(Cursor c) {
		InspectionItem item = null;
		final ItemType type = ItemType.valueOf(c
				.getString(c.getColumnIndex("type")));
		if (type == ItemType.BOOLEAN) {
			item = new BooleanItem();
		} else if (type == ItemType.DECIMAL) {
			item = new DecimalItem();
		} else if (type == ItemType.TEXT) {
			item = new TextItem();
		} else if (type == ItemType.TRISTATE) {
			item = new TriStateItem();
		} else {
			Log.e("InspectionItemDbAdapter",
					"Error creating form item instance of type " + type.getType());
			return item;
		}

		// The media lookup at the end keys on item.getId(), so it relies on the base fields filled
		// here.
		populateFromCursor(c, item);
		item.setArea(c.getString(c.getColumnIndex("area")));
		item.setDescrption(c.getString(c
				.getColumnIndex("description")));
		item.setFormName(c.getString(c.getColumnIndex("form_name")));
		int formIdColumnIndex = c.getColumnIndex("form_id");
		// A NULL form_id reads as 0, which toValues writes back as NULL; inspectionId and
		// equipment_id follow the same rule.
		if (c.isNull(formIdColumnIndex)) {
			item.setFormId(0);
		} else {
			item.setFormId(c.getLong(formIdColumnIndex));
		}
		int inspectionIdColumnIndex = c.getColumnIndex("inspectionId");
		if (c.isNull(inspectionIdColumnIndex)) {
			item.setInspectionId(0);
		} else {
			item.setInspectionId(c.getLong(inspectionIdColumnIndex));
		}
		item.setImageName(c.getString(c.getColumnIndex("image_name")));
		item.setItem(c.getString(c.getColumnIndex("item")));
		item.setType(ItemType.valueOf(c
				.getString(c.getColumnIndex("type"))));
		item.setComments(c.getString(c.getColumnIndex("comments")));
		item.setTag(c.getString(c.getColumnIndex("tag")));
		// timeStamp holds epoch milliseconds, matching getMillis() in toValues.
		item.setTimeStamp(new DateTime(c.getLong(c
				.getColumnIndex("timeStamp"))));
		item.setValue(c.getString(c.getColumnIndex("value")));
		// NULL severity becomes NONE, and NONE is also passed to EnumParser as the fallback for
		// stored text it cannot parse.
		item.setDefectSeverity(c.isNull(c
				.getColumnIndex("severity")) ? InspectionItem.DefectSeverity.NONE
				: EnumParser.parseEnum(InspectionItem.DefectSeverity.class, c.getString(c
				.getColumnIndex("severity")), InspectionItem.DefectSeverity.NONE));
		int repairedColumnIndex = c.getColumnIndex("repaired");
		// A NULL or empty repaired column leaves the status null, which toValues writes back as
		// NULL; other text is parsed with REPAIRS_NOT_NEEDED as the fallback.
		item.setRepaired(c.isNull(repairedColumnIndex) || c.getString(repairedColumnIndex).isEmpty() ? null
				: EnumParser.parseEnum(InspectionItem.RepairedStatus.class, c.getString(repairedColumnIndex),
				InspectionItem.RepairedStatus.REPAIRS_NOT_NEEDED));
		// NULL repair fields are read as empty strings rather than null.
		item.setRepairOrderNum(c.isNull(c
				.getColumnIndex("repair_order_num")) ? "" : c
				.getString(c.getColumnIndex("repair_order_num")));
		item.setRepairComment(c.isNull(c
				.getColumnIndex("repair_comment")) ? "" : c
				.getString(c.getColumnIndex("repair_comment")));
		// equipment_type falls back to VEHICLE both when NULL and as the parse fallback.
		item.setEquipmentType(c.isNull(c
				.getColumnIndex("equipment_type")) ? AssetType.VEHICLE
				: EnumParser.parseEnum(AssetType.class, c.getString(c
				.getColumnIndex("equipment_type")), AssetType.VEHICLE));
		int equipmentIdColumnIndex = c.getColumnIndex("equipment_id");
		if (c.isNull(equipmentIdColumnIndex)) {
			item.setEquipmentId(0);
		} else {
			item.setEquipmentId(c.getInt(equipmentIdColumnIndex));
		}
		item.setVinOrPlate(c.getString(c.getColumnIndex("vin_or_plate")));
		// Read in attached media
		item.setMedia(mediaAdapter.findByReference(item.getId()));

		return item;
	}

	/**
	 * getType(), getTimeStamp(), getDefectSeverity() and getEquipmentType() are dereferenced, so
	 * they must be non-null; zero ids and a null repaired status become SQL NULL.
	 */
	public ContentValues toValues(InspectionItem model) {

		final ContentValues values = toBaseContentValues(model);
		values.put("area", model.getArea());
		values.put("image_name", model.getImageName());
		values.put("form_name", model.getFormName());
		if (model.getFormId() == 0) {
			values.putNull("form_id");
		} else {
			values.put("form_id", model.getFormId());
		}
		if (model.getInspectionId() == 0) {
			values.putNull("inspectionId");
		} else {
			values.put("inspectionId", model.getInspectionId());
		}
		values.put("item", model.getItem());
		values.put("type", model.getType().name());
		values.put("comments", model.getComments());
		values.put("tag", model.getTag());
		values.put("timeStamp", model.getTimeStamp().getMillis());
		values.put("value", model.getValue());
		values.put("severity", model.getDefectSeverity().name());
		if (model.getRepaired() == null) {
			values.putNull("repaired");
		} else {
			values.put("repaired", model.getRepaired().name());
		}
		values.put("repair_comment", model.getRepairComment());
		values.put("repair_order_num", model.getRepairOrderNum());
		values.put("equipment_type", model.getEquipmentType().name());
		if (model.getEquipmentId() == 0) {
			values.putNull("equipment_id");
		} else {
			values.put("equipment_id", model.getEquipmentId());
		}
		values.put("vin_or_plate", model.getVinOrPlate());

		return values;
	}

	@Override
	public boolean supportsProjection(String[] projection) {
		// Column names readItem and toValues work with; containsAllColumns checks the requested
		// projection against this list.
		final String[] fields = new String[] {"_id", "last_mod_date",
				"rest_state", "server_id",
				"area", "description",
				"image_name", "item",
				"type", "comments",
				"form_name", "form_id", "inspectionId",
				"tag", "timeStamp",
				"value", "severity",
				"repaired", "repair_order_num",
				"repair_comment", "equipment_id",
				"equipment_type", "vin_or_plate"};

		return containsAllColumns(fields, projection);
	}

	public List<InspectionItem> findByInspectionId(long reportId) {
		Cursor c = getContentResolver().query(InspectionItemTable.inspectionItemUri, null,
				"inspectionId=?",
				new String[] {String.valueOf(reportId)}, null);

		return readList(c);
	}

	/**
	 * The base insert is appended first, so operations.size() - 1 is its index; for example with 3
	 * operations queued before, the item insert sits at index 3 and new media with a 0 reference
	 * id take model_reference_id from that result.
	 */
	public void addInsertOperation(List<ContentProviderOperation> operations, InspectionItem item) {
		super.addInsertOperation(operations, item);
		mediaAdapter.syncMedia(operations, item.getMedia(), item.getId(), operations.size() - 1);
	}

	/**
	 * Same ordering as the insert path: the item update is appended before its media operations,
	 * and its index is passed to syncMedia.
	 */
	public void addUpdateOperation(List<ContentProviderOperation> operations, InspectionItem item,
								 boolean ignoreRestState, boolean ignoreModifiedDate) {
		super.addUpdateOperation(operations, item, ignoreRestState, ignoreModifiedDate);
		mediaAdapter.syncMedia(operations, item.getMedia(), item.getId(), operations.size() - 1);
	}

	/**
	 * Loads the stored items of the inspection into deleteMap, then turns each item of the entry
	 * into an update (known or matched id, removed from the map) or an insert, and finally queues
	 * deletes for rows left in the map. The inspection's own operation must already be last in the
	 * list.
	 */
	public void syncInspectionItems(List<ContentProviderOperation> operations, Inspection entry) {
		// E.g. with 5 operations queued and the inspection's at index 4, inspectionBackRef is 4.
		int inspectionBackRef = operations.size() - 1;
		List<InspectionItem> currentList = findByInspectionId(entry.getId());
		android.support.v4.util.LongSparseArray<InspectionItem> deleteMap = new android.support.v4.util.LongSparseArray<>(currentList.size());
		for (InspectionItem item : currentList) {
			deleteMap.put(item.getId(), item);
		}

		for (InspectionItem item : entry.getInspectionItems()) {
			item.setInspectionId(entry.getId());
			// An item with no id is matched to a stored row by area and item name, so saving it
			// again updates that row instead of adding a second one.
			if (item.getId() == 0) {
				InspectionItem match = findItem(entry.getId(), item.getArea(), item.getItem());
				if (match != null) {
					item.setId(match.getId());
				}
			}

			if (item.getId() > 0) {
				addUpdateOperation(operations, item);
				// Removing the id from the map keeps the row from the delete pass below.
				deleteMap.remove(item.getId());
			} else {
				// The insert is built here rather than through addInsertOperation so inspectionId
				// can be back-referenced.
				final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(getUri())
						.withValues(toValues(item));
				// inspectionId is 0 only when entry.getId() was 0, i.e. the inspection is new, so
				// the id comes from the inspection operation's result.
				if (item.getInspectionId() == 0) {
					builder.withValueBackReference("inspectionId", inspectionBackRef);
				}
				operations.add(builder.build());
				// item.getId() is 0 here, so syncMedia ties new media to this insert, the last
				// operation added.
				mediaAdapter.syncMedia(operations, item.getMedia(), item.getId(), operations.size() - 1);
			}
		}

		// Delete any left over
		for (int i = 0; i < deleteMap.size(); i++) {
			// Keys left in the map are stored items no longer present in the entry, so each gets a
			// delete.
			long deleteId = deleteMap.keyAt(i);
			operations.add(newDeleteOperation(getUri(), deleteId));
		}
	}

	/**
	 * Looks up one item by inspection, area and item name; syncInspectionItems uses it to match
	 * items that have no id yet.
	 */
	public InspectionItem findItem(long inspectionId, String area, String item) {
		Cursor c = getContentResolver().query(
				InspectionItemTable.inspectionItemUri,
				null,
				"inspectionId = ? AND area = ? AND item = ?",
				new String[] {Long.toString(inspectionId), area, item}, null);
		return (InspectionItem) readOne(c);
	}

	public List<InspectionItem> findItemsByForm(long id, String area, String formName) {
		Cursor c = getContentResolver()
				.query(InspectionItemTable.inspectionItemUri,
						null,
						"inspectionId = ? AND area = ? AND form_name = ? ",
						new String[] {Long.toString(id), area, formName}, null);
		return readList(c);
	}

	/**
	 * Runs directly through the resolver rather than as a batch operation: every item of one form
	 * in one area of an inspection gets the passed value and NONE severity, and the updated row
	 * count is returned.
	 */
	public int markAllPassed(long id, String area, String formName) {
		int updated = 0;
		String whereClause = "inspectionId = ? AND area = ? AND form_name = ? ";
		String[] whereArgs = new String[] {Long.toString(id), area, formName};
		ContentValues values = new ContentValues();
		values.put("value", FeedbackType.PassedInspection.getValue());
		values.put("severity", InspectionItem.DefectSeverity.NONE.name());
		updated = getContentResolver().update(InspectionItemTable.inspectionItemUri, values,
				whereClause, whereArgs);
		return updated;
	}

	/**
	 * Finds the latest earlier answer to the same area and item on the same equipment, skipping
	 * inspections in the DELETING rest state and items recorded as NotInspected.
	 */
	public InspectionItem findPreviousItem(InspectionItem item) {
		String selection = "SELECT a.* FROM inspection_item a "
				+ " INNER JOIN inspection b " + " WHERE "
				+ "a.inspectionId = b._id"
				+ " AND b.rest_state != ? "
				+ " AND a.equipment_id = ? "
				+ " AND a.area = ? "
				+ " AND a.item = ? "
				+ " AND a.timeStamp < ? "
				+ " AND a.value != ? "
				+ " ORDER BY a.timeStamp DESC";

		String[] selectionParams = new String[] {RestState.DELETING.name(),
				Long.toString(item.getEquipmentId()),
				item.getArea(),
				item.getItem(),
				Long.toString(item.getTimeStamp().getMillis()),
				FeedbackType.NotInspected.getValue()};

		// With no equipment id stored, the equipment is matched by vin_or_plate instead; the
		// parameters keep the same order, with that value second.
		if (item.getEquipmentId() == 0) {
			selection = "SELECT a.* FROM inspection_item a "
					+ " INNER JOIN inspection b " + " WHERE "
					+ "a.inspectionId = b._id"
					+ " AND b.rest_state != ? "
					+ " AND a.vin_or_plate = ? "
					+ " AND a.area = ? "
					+ " AND a.item = ? "
					+ " AND a.timeStamp < ? "
					+ " AND a.value != ? "
					+ " ORDER BY a.timeStamp DESC";

			selectionParams = new String[] {RestState.DELETING.name(),
					item.getVinOrPlate(),
					item.getArea(),
					item.getItem(),
					Long.toString(item.getTimeStamp().getMillis()),
					FeedbackType.NotInspected.getValue()};
		}

		Cursor c = getContentResolver().query(InspectionItemTable.inspectionItemJoinInspectionUri, null,
				selection, selectionParams, null);

		// Rows are sorted newest first, so the first row is the most recent earlier item.
		return (InspectionItem) readOne(c);
	}
}
