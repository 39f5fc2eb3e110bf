/*
 * Models one DCR entry: its date, area, work type, location and expense data, the contacts visited
 * and the people worked with, and maps the scalar fields to a "dcr" row. Contacts live in one
 * final list that callers change through addContact and removeContact; removal only clears the
 * active flag, so getActiveContacts and hasContacts filter removed contacts back out. Work-with
 * entries are kept unique by id and flattened by getWorkWithTag into the comma-joined text that
 * dbBinding stores.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DCR extends BasicBean {
	private String message;
	private int remoteId;
	private Date dcrDate;
	private Date postingDate;
	private int areaId;
	private String workType;
	private String area;
	private int dcrOrder;
	private String ta;
	private String da;
	private String stayAt;
	private int stayAtId;
	private String remark;
	private int workTypeId;
	private String miscellaneous;
	private String longitude;
	private String latitude;
	private String browserType;
    private int distance;
    private int missingDateId;

	private WorkTypeENUM workTypeEnum;
	private String location;

    /**
     * Package-private and kept unique by id through addWorkWith; setWorkWith swaps in a caller's
     * list with no such check.
     */
    List<IdValue> workWith = new ArrayList<>();

    private List<DcrExpenses> expenses = new ArrayList<DcrExpenses>();

    private boolean modify;

    /**
     * Final so the list instance never changes; getContacts hands out this same list, so callers'
     * edits go straight into it.
     */
    private final List<DcrContact> contacts = new ArrayList<DcrContact>();

    /**
     * A new DCR starts active, which dbBinding later stores as "1".
     */
    public DCR() {
        setActive(true);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public Date getDcrDate() {
        return dcrDate;
    }

    public void setDcrDate(Date dcrDate) {
        this.dcrDate = dcrDate;
    }

    public Date getPostingDate() {
        return postingDate;
    }

    public void setPostingDate(Date postingDate) {
        this.postingDate = postingDate;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public int getDcrOrder() {
        return dcrOrder;
    }

    public void setDcrOrder(int dcrOrder) {
        this.dcrOrder = dcrOrder;
    }

    public String getTa() {
        return ta;
    }

    public void setTa(String ta) {
        this.ta = ta;
    }

    public String getDa() {
        return da;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public int getStayAtId() {
        return stayAtId;
    }

    public void setStayAtId(int stayAtId) {
        this.stayAtId = stayAtId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getWorkTypeId() {
        return workTypeId;
    }

    public void setWorkTypeId(int workTypeId) {
        this.workTypeId = workTypeId;
    }

	public String getMiscellaneous() {
		return miscellaneous;
	}

	public void setMiscellaneous(String miscellaneous) {
		this.miscellaneous = miscellaneous;
	}

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getBrowserType() {
        return browserType;
    }

    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getMissingDateId() {
        return missingDateId;
    }

    public void setMissingDateId(int missingDateId) {
        this.missingDateId = missingDateId;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        // Base values go in first so the columns below take precedence for any shared key. Stay-at
        // text, expenses, contacts, missingDateId, workTypeEnum and modify are not part of this
        // row.
        super.dbBinding(holder);
        holder.setTable("dcr");
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("dcr_date",CommonUtils.format(getDcrDate()));
        holder.getValues().put("posting_date",CommonUtils.format(getPostingDate()));
        holder.getValues().put("area_id", getAreaId());
        holder.getValues().put("work_type", getWorkType());
        holder.getValues().put("dcr_order", getDcrOrder());
        holder.getValues().put("ta", getTa());
        holder.getValues().put("da", getDa());
        holder.getValues().put("stay_at_id", getStayAtId());
        holder.getValues().put("remark", getRemark());
        holder.getValues().put("work_type_id", getWorkTypeId());
        // work_type_value gets the same string as work_type; the numeric id goes to work_type_id.
        holder.getValues().put("work_type_value", getWorkType());
        // Derived column: work-with values "A" and "B" are stored as "A,B", and an empty list as
        // an empty string.
        holder.getValues().put("work_with_tag", getWorkWithTag());
        holder.getValues().put("miscellaneous", getMiscellaneous());
        holder.getValues().put("longitude", getLongitude());
        holder.getValues().put("latitude", getLatitude());
        holder.getValues().put("browser_type", getBrowserType());
        holder.getValues().put("distance", getDistance());
        // Booleans are stored as the strings "1" and "0".
        holder.getValues().put("sync", isSync()?"1":"0");
        holder.getValues().put("message", getMessage());
        holder.getValues().put("active", isActive()?"1":"0");
        holder.getValues().put("area", getArea());
        holder.getValues().put("location", getLocation());
	}

    public WorkTypeENUM getWorkTypeEnum() {
        return workTypeEnum;
    }

    public void setWorkTypeEnum(WorkTypeENUM workTypeEnum) {
        this.workTypeEnum = workTypeEnum;
    }

    /**
     * Linear scan returning the first contact, active or not, with the given contact id, or null.
     */
    public DcrContact find(int id) {
        DcrContact contactFound = null;
        for (DcrContact contact : getContacts()) {
            if (contact.getContactId() == id) {
                contactFound = contact;
                break;
            }
        }
        return contactFound;
    }

    /**
     * Returns the existing contact untouched when one with the remote id is present, even if it is
     * inactive. Otherwise builds a new one from contactData; it joins the list only when doctor is
     * true, so with false the caller gets a detached object that later find calls will not see.
     */
    public DcrContact addContact(ContactData contactData, boolean doctor) {
        DcrContact contact = find(contactData.getRemoteId());
        if (contact == null) {
            contact = new DcrContact();
            contact.setContactId(contactData.getRemoteId());
            contact.setName(contactData.getName());
            contact.setAreaId(contactData.getAreaId());
            contact.setWorkArea(contactData.getArea());
            contact.setPartyTypeId(contactData.getPartyTypeId());
            if (doctor) {
                contacts.add(contact);
            }
        }
        return contact;
    }

    /**
     * Inserts or replaces by contact id. A new contact gets the current time as visit time if it
     * has none; a replacement drops the old instance and appends the new one at the end, without
     * defaulting the visit time. Either way the stored contact is the argument, marked active.
     */
    public DcrContact addContact(DcrContact dcrContact) {
        DcrContact contact = find(dcrContact.getContactId());
        if (contact == null) {
            if (dcrContact.getVisitTime() == null) {
                dcrContact.setVisitTime(CommonUtils.formatTime(Calendar.getInstance().getTime()));
            }
            dcrContact.setActive(true);
            contacts.add(dcrContact);
            contact = dcrContact;
        } else {
            dcrContact.setActive(true);
            contacts.remove(contact);
            contacts.add(dcrContact);
            contact = dcrContact;
        }
        // Only a contact without a latitude on a DCR dated today takes the DCR's own coordinates,
        // with longitude passed to setLang; on other dates the contact's coordinates are left as
        // they are.
        if (CommonUtils.isEmpty(contact.getLat()) && CommonUtils.isToday(getDcrDate())) {
            contact.setLat(getLatitude());
            contact.setLang(getLongitude());
        }
        return contact;
    }

    /**
     * Soft removal: the contact stays in the list with active false, so find and getContacts still
     * return it.
     */
    public void removeContact(ContactData contactData) {
        DcrContact contact = find(contactData.getRemoteId());
        if (contact != null) {
            contact.setActive(false);
        }
    }

    /**
     * Like the other removeContact but also sets the contact's sync flag to true; does nothing
     * when no contact with that id exists.
     */
    public void removeContact(DcrContact dcrContact) {
        DcrContact contact = find(dcrContact.getContactId());
        if (contact != null && contacts.contains(contact)) {
            contacts.get(contacts.indexOf(contact)).setActive(false);
            contacts.get(contacts.indexOf(contact)).setSync(true);
        }
    }

    public List<DcrContact> getContacts() {
        return contacts;
    }

    /**
     * True as soon as one active contact exists; false for an empty list or one holding only
     * removed contacts.
     */
    public boolean hasContacts() {
        for (DcrContact contact : contacts) {
            if (contact.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list each call, so changes to it do not affect the contacts list.
     */
    public List<DcrContact> getActiveContacts() {
        List<DcrContact> contactList = new ArrayList<>();
        for (DcrContact contact : contacts) {
            if (contact.isActive()) {
                contactList.add(contact);
            }
        }
        return contactList;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStayAt() {
        return stayAt;
    }

    public void setStayAt(String stayAt) {
        this.stayAt = stayAt;
    }

    public List<DcrExpenses> getExpenses() {
        return expenses;
    }

    public void setExpenses(List<DcrExpenses> expenses) {
        this.expenses = expenses;
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    /**
     * Ignores an id already present, keeping the first value given for it.
     */
    public void addWorkWith(int id,String value){
        boolean workWithAvailable=false;
        for(IdValue item:workWith){
            if(item.getId()==id){
                workWithAvailable=true;
                break;
            }
        }
        if(!workWithAvailable){
            workWith.add(new IdValue(id,value));
        }
    }

    /**
     * Scans every contact, inactive ones included, and keeps the last one with a positive
     * work-with id; only that one is added. For example, contacts with work-with ids 3, null and 5
     * add just id 5.
     */
    public void addWorkWithFromParty(){
        String name=null;
        Integer id=null;
        for(DcrContact dcrContact:getContacts()){
            if(dcrContact.getWorkWithId()!=null && dcrContact.getWorkWithId()>0){
                name=dcrContact.getWorkWith();
                id=dcrContact.getWorkWithId();
            }
        }

        if(id!=null){
            addWorkWith(id,name);
        }
    }

    /**
     * Uses the iterator's remove so every entry with the id is dropped without a
     * ConcurrentModificationException.
     */
    public void removeWorkWith(int id){
        Iterator<IdValue> iterator = workWith.iterator();
        while (iterator.hasNext()){
            if(iterator.next().getId()==id){
                iterator.remove();
            }
        }
    }

    public String getWorkWithTag(){
        StringBuilder workWithBuilder = new StringBuilder();
        if(!getWorkWith().isEmpty()){
            for(IdValue idValue: getWorkWith()){
                if(workWithBuilder.length()>0)
                    workWithBuilder.append(",");
                workWithBuilder.append(idValue.getValue());
            }
        }
        return workWithBuilder.toString();
    }

    public List<IdValue> getWorkWith() {
        return workWith;
    }

    /**
     * Returns null for a null or empty list instead of throwing.
     */
    public IdValue getFirstWorkWith(){
        return workWith!=null && workWith.size()>0?workWith.iterator().next():null;
    }

    public void setWorkWith(List<IdValue> workWith) {
        this.workWith = workWith;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
