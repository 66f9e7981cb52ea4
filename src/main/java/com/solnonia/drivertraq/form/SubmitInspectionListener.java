/*
 * Starts a new asset inspection when the submit button is clicked. It collects inspection items
 * from the selected vehicle and trailer forms, then adds the owner's loaded items. It builds a
 * DIRTY Inspection with the selected trip and inspector types, the asset ids and the location. It
 * then either prompts the driver to go on duty or opens the inspection directly. A certified
 * driver daily stops all of this and shows the uncertify dialog instead.
 */
package com.solnonia.drivertraq.form;

import android.view.View;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.Inspection.InspectionType;
import com.solnonia.vtlib.form.model.Inspection.InspectorType;
import com.solnonia.vtlib.form.model.Inspection.TripType;
import com.solnonia.vtlib.util.AssetManager;

import java.util.ArrayList;
import java.util.List;

class SubmitInspectionListener implements View.OnClickListener {

    final InspectionFormFragment owner;

    SubmitInspectionListener(InspectionFormFragment owner) {
        this.owner = owner;
    }

    @Override public void onClick(View view) {
        // Quick repeat clicks are dropped, so one double tap cannot start two inspections.
        if (ClickThrottle.isDoubleClick()) {
            return;
        }

        if (owner.driverDaily.isCertified()) {
            owner.showUncertifyDialog();
        } else {
            List inspectionItems = new ArrayList<>();
            // A spinner with no selection reports -1, which falls back to index 0, the first form
            // in each list.
            int vehiclePos = owner.vehicleSpinner.getSelectedItemPosition() == -1 ? 0 : owner.vehicleSpinner.getSelectedItemPosition();
            int trailerPos = owner.trailerSpinner.getSelectedItemPosition() == -1 ? 0 : owner.trailerSpinner.getSelectedItemPosition();
            Form vehicleForm = owner.vehicleForms.get(vehiclePos);
            Form trailerForm = owner.trailerForms.get(trailerPos);

            // A form with an id of -1 or lower adds nothing. For example, a vehicle form with id
            // -1 is skipped, while one with id 3 adds the items built against the vehicle asset.
            if (vehicleForm.getId() > -1) {
                inspectionItems.addAll(owner.buildInspectionItems(vehicleForm, owner.vehicleAsset));
            }

            // Trailer items are added only when a trailer asset other than noAsset is set and its
            // form's id is above -1.
            if (!owner.trailerAsset.equals(AssetManager.noAsset) && trailerForm.getId() > -1) {
                inspectionItems.addAll(owner.buildInspectionItems(trailerForm, owner.trailerAsset));
            }

            // Items from loadInspectionItems always come after any vehicle and trailer items.
            inspectionItems.addAll(owner.loadInspectionItems());

            TripType selectedTripType = owner.selectedTripType();
            InspectorType selectedInspectorType = owner.selectedInspectorType();

            // The inspection begins on the driver daily's date at the current time of day, and its
            // certification text depends on the selected inspector type.
            Inspection inspectionFormData = new Inspection()
                    .setCertifyMessage(owner.certificationText(selectedInspectorType))
                    .setInspectionType(InspectionType.Asset)
                    .setInspectionItems(inspectionItems)
                    .setInspectorType(selectedInspectorType)
                    .setTripType(selectedTripType)
                    .setUserId(owner.getUserId())
                    .setBeginTime(owner.driverDaily.getDate().toDateTimeAtCurrentTime())
                    .setTruckId(owner.driverDaily.getVehicleId())
                    .setTrailerId(owner.driverDaily.getTrailerId())
                    .setAddress(owner.address)
                    .setLatitude(owner.latitude)
                    .setLongitude(owner.longitude);

            // Asset ids are added vehicle first, then trailer; a trailer equal to noAsset adds no
            // id.
            if (owner.vehicleAsset != null) {
                inspectionFormData.addAssetId(owner.vehicleAsset.getId());
            }

            if (!owner.trailerAsset.equals(AssetManager.noAsset)) {
                inspectionFormData.addAssetId(owner.trailerAsset.getId());
            }

            // Set before either path below, so both the on-duty prompt and the direct open receive
            // the DIRTY state.
            inspectionFormData.setRestState(RestState.DIRTY);

            IDriverHistory dutyStatus = owner.getHosAlgorithm().getLastHosDuty();

            // The on-duty prompt appears only when the driver daily is for today and the last HOS
            // duty event is OffDuty. A past daily, or any other duty status, opens the inspection
            // at once.
            if (owner.driverDaily.isToday(owner.getHosAlgorithm()) && dutyStatus.getEventType() == EventType.OffDuty) {
                owner.showOnDutyPrompt(inspectionFormData);
            } else {
                owner.openInspection(inspectionFormData);
            }
        }
    }
}
