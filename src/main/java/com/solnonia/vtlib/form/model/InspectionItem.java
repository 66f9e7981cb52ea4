/*
 * Holds one inspection answer together with its place in a form, a defect severity with its
 * repair, the equipment it was taken on and any attached media. The answer itself is abstract:
 * each subclass stores it in its own type, converts it to and from text through getValue and
 * setValue, and supplies the editor that shows it. setFormItem copies the item's place from a
 * FormField, and isComplete lets a subclass report an unanswered item. Defaults are set at
 * declaration, so a new item starts with no defect, the current time, VEHICLE as equipment type
 * and an empty media list, while description, area, item, image name, tag and repair status start
 * null.
 */
package com.solnonia.vtlib.form.model;

import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.form.editor.FormItemEditor;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.AssetType;
import com.solnonia.vtlib.model.impl.Model;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One answered item of an inspection: where it sits (form, area, item), the answer, which each
 * subclass keeps in its own type, and the defect found with its repair. Serializable, as items are
 * passed in Bundles.
 */
public abstract class InspectionItem extends Model {

    /**
     * Fixed serialization version; changing it makes previously serialized forms of this class
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Severity of a defect, stored and parsed by name. NONE means no defect.
     */
    public enum DefectSeverity {
        NONE, LOW, MEDIUM, HIGH
    }

    /**
     * What became of a defect, stored and parsed by name.
     */
    public enum RepairedStatus {
        REPAIRS_MADE(ResourceIds.repaired_made),
        REPAIRS_NOT_NEEDED(ResourceIds.repaired_not_needed);

        /**
         * Id of the status's display label, taken from ResourceIds; a Context is needed to resolve
         * it to text.
         */
        private final int labelResourceId;

        RepairedStatus(int labelResourceId) {
            this.labelResourceId = labelResourceId;
        }

        public int getLabelResourceId() {
            return labelResourceId;
        }
    }

    private String formName = "";
    private String description;
    private String area;
    private String item;
    private long formId;
    private long inspectionId;
    private String imageName;
    private ItemType type;
    private String comments = "";
    private String tag;
    /**
     * Set when the object is created, not when the answer is given; setTimeStamp replaces it.
     */
    private DateTime timeStamp = new DateTime();
    /**
     * Starts at NONE, so an item reads as having no defect until a severity is chosen.
     */
    private DefectSeverity defectSeverity = DefectSeverity.NONE;
    /**
     * Null until a repair outcome is chosen; there is no constant for no outcome, so readers must
     * handle null.
     */
    private RepairedStatus repaired;
    private String repairComment = "";
    private String repairOrderNum = "";
    /**
     * Defaults to VEHICLE; equipmentId and vinOrPlate identify the asset of this type.
     */
    private AssetType equipmentType = AssetType.VEHICLE;
    private long equipmentId;
    private String vinOrPlate = "";
    /**
     * Starts as an empty mutable list. getMedia returns this list itself, so adding to it changes
     * the item, and setMedia stores the list passed in by reference, null included.
     */
    private List<Media> media = new ArrayList<Media>();

    /**
     * The type given here can later be replaced by setFormItem or setType.
     */
    protected InspectionItem(ItemType type) {
        this.type = type;
    }

    /**
     * The answer as text, whatever type the subclass keeps; TextEditor shows this string in its
     * field when the view is built.
     */
    public abstract String getValue();

    /**
     * Turns text back into the subclass's own type; how text that does not fit is handled is up to
     * each subclass.
     */
    public abstract void setValue(String value);

    /**
     * Builds the editor that shows and changes this item's answer; ctx is used to create its
     * views.
     */
    public abstract FormItemEditor getDefaultEditor(Context ctx);

    /**
     * Every answer counts as complete at this level. A subclass that can be left unanswered
     * overrides it.
     */
    public boolean isComplete() {
        return true;
    }

    /**
     * Takes the item's place from the form field it answers: the form, the field's group as area,
     * its name as item, its type, image and comment.
     */
    public void setFormItem(FormField field) {
        // Overwrites the type given to the constructor as well; form name, inspection id,
        // comments, defect, repair and equipment fields keep their values.
        this.formId = field.getFormId();
        this.area = field.getGroup();
        this.item = field.getName();
        this.type = field.getType();
        this.imageName = field.getImageName();
        // The field's comment becomes this item's description, while the comments field keeps
        // whatever it held.
        this.description = field.getComment();
    }

    public String getFormName() {
        return formName;
    }

    /**
     * Returns the item so it can be chained, unlike the other setters here, which return nothing.
     */
    public InspectionItem setFormName(String formName) {
        this.formName = formName;
        return this;
    }

    /**
     * Sets the same description that setFormItem otherwise takes from the field's comment.
     */
    public void setDescrption(String description) {
        this.description = description;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public long getFormId() {
        return formId;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public long getInspectionId() {
        return inspectionId;
    }

    public void setInspectionId(long inspectionId) {
        this.inspectionId = inspectionId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public DateTime getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(DateTime timeStamp) {
        this.timeStamp = timeStamp;
    }

    public DefectSeverity getDefectSeverity() {
        return defectSeverity;
    }

    public void setDefectSeverity(DefectSeverity defectSeverity) {
        this.defectSeverity = defectSeverity;
    }

    public RepairedStatus getRepaired() {
        return repaired;
    }

    public void setRepaired(RepairedStatus repaired) {
        this.repaired = repaired;
    }

    public String getRepairComment() {
        return repairComment;
    }

    public void setRepairComment(String repairComment) {
        this.repairComment = repairComment;
    }

    public String getRepairOrderNum() {
        return repairOrderNum;
    }

    public void setRepairOrderNum(String repairOrderNum) {
        this.repairOrderNum = repairOrderNum;
    }

    public AssetType getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(AssetType equipmentType) {
        this.equipmentType = equipmentType;
    }

    public long getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(long equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getVinOrPlate() {
        return vinOrPlate;
    }

    public void setVinOrPlate(String vinOrPlate) {
        this.vinOrPlate = vinOrPlate;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }
}
