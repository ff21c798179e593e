/*
 * Holds selections that several screens share: a position, module and fraction id, chosen
 * complaint ids and names, container names, fetched container and complaint type lists, photos and
 * a sent flag. Each value sits in its own MutableLiveData. Setters publish through setValue, and
 * getters hand out that same holder typed as LiveData so screens can observe changes. Nothing
 * links the values to each other, so callers decide the order in which they are set.
 */
package dk.telrevel.affaldsportal2.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.telrevel.affaldsportal2.fragments.utils.PhotoHolder;
import dk.telrevel.affaldsportal2.renoweb.pojos.ComplaintTypes;
import dk.telrevel.affaldsportal2.renoweb.pojos.Containers;

import java.util.ArrayList;

public class SharedViewModel extends ViewModel {

    /**
     * Every holder starts without a value, so getValue() returns null and observers receive
     * nothing until the matching setter runs.
     */
    private MutableLiveData<Integer> posId = new MutableLiveData<>();
    private MutableLiveData<Boolean> isSend = new MutableLiveData<>();
    private MutableLiveData<Integer> modulId = new MutableLiveData<>();
    private MutableLiveData<Integer> fractionId = new MutableLiveData<>();
    /**
     * Lists are stored by reference as passed, so changing one in place after setting it does not
     * notify observers; only another setter call publishes a change.
     */
    private MutableLiveData<ArrayList<Integer>> arraySelectedComplaintIds = new MutableLiveData<>();
    private MutableLiveData<ArrayList<String>> arraySelectedComplaintNames = new MutableLiveData<>();
    private MutableLiveData<ArrayList<String>> arraySelectedContainerNames = new MutableLiveData<>();
    private MutableLiveData<ArrayList<Containers.List>> matList = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ComplaintTypes.List>> complainList = new MutableLiveData<>();
    private MutableLiveData<ArrayList<PhotoHolder>> photoList = new MutableLiveData<>();

    /**
     * setValue must be called on the main thread, and each call notifies active observers even
     * when the new value equals the old one.
     */
    public void setPosId(Integer position) {
        posId.setValue(position);
    }

    public void setModulId(Integer modulId) {
        this.modulId.setValue(modulId);
    }

    public void setFractionId(Integer fractionId) {
        this.fractionId.setValue(fractionId);
    }

    public void setArraySelectedComplaintIds(ArrayList<Integer> arraySelectedComplaintIds) {
        this.arraySelectedComplaintIds.setValue(arraySelectedComplaintIds);
    }

    public void setArraySelectedComplaintNames(ArrayList<String> arraySelectedComplaintNames) {
        this.arraySelectedComplaintNames.setValue(arraySelectedComplaintNames);
    }

    public void setMatList(ArrayList<Containers.List> matList) {
        this.matList.setValue(matList);
    }

    public void setComplainList(ArrayList<ComplaintTypes.List> complaintList) {
        this.complainList.setValue(complaintList);
    }

    public void setPhotoList(ArrayList<PhotoHolder> photoList) {
        this.photoList.setValue(photoList);
    }


    public void setArraySelectedContainerNames(ArrayList<String> arraySelectedContainerNames) {
        this.arraySelectedContainerNames.setValue(arraySelectedContainerNames);
    }


    /**
     * Null is accepted and delivered like any other value, so observers that unbox the flag have
     * to handle it.
     */
    public void setIsSend(Boolean isSend) {
        this.isSend.setValue(isSend);
    }


    /**
     * Returns the holder itself under the read-only LiveData type, so callers outside this class
     * change values only through the setters.
     */
    public LiveData<Integer> getPosId() {
        return posId;
    }

    public LiveData<Integer> getModulId() {
        return modulId;
    }

    public LiveData<Integer> getFractionId() {
        return fractionId;
    }

    public LiveData<ArrayList<Containers.List>> getMatList() {
        return matList;
    }

    public LiveData<ArrayList<ComplaintTypes.List>> getComplainList() {
        return complainList;
    }

    public LiveData<ArrayList<Integer>> getArraySelectedComplaintIds() {
        return arraySelectedComplaintIds;
    }

    public LiveData<ArrayList<String>> getArraySelectedComplaintNames() {
        return arraySelectedComplaintNames;
    }

    public LiveData<ArrayList<PhotoHolder>> getPhotoList() {
        return photoList;
    }


    public LiveData<ArrayList<String>> getArraySelectedContainerNames() {
        return arraySelectedContainerNames;
    }

    /**
     * Observers receive the latest value when they become active, so a screen that subscribes late
     * still sees a flag set earlier.
     */
    public LiveData<Boolean> getIsSend() {
        return isSend;
    }
}
