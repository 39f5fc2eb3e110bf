/*
 * Holds one party in two roles. For single writes, dbBinding puts 51 columns into the contacts
 * table. For bulk loads, the static title methods give an INSERT head and the instance methods
 * give a matching SELECT row, and the caller joins the rows with UNION ALL. Beyond the database,
 * equals and hashCode key on remoteId alone, so lists and hash sets match parties by server id.
 * Many fields are only carried in memory for the screens.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A party (doctor, chemist, stockist ...), stored in the contacts table. Also carries what the
 * party screens show with it: plan date, last visit, distance, grade and mapped users.
 */
public class ContactData extends BasicBean {
    /**
     * Server id of the party. It is the only input to equals and hashCode, and it also fills the
     * party side of the user_party, contacts_location and contacts_product rows built below.
     */
    private int remoteId;
    private int type;
    private String mclNo;
    private Integer userId;
    /**
     * Stored under the column first_name in both dbBinding and forSql.
     */
    private String name;
    private String address1;
    private String address2;
    private String address3;
    private String category;
    private String specialization;
    private String mobile;
    private int areaId;
    private long cityId;
    private String contactPerson;
    private String contactNo;
    private String gender;
    private String clinicName;
    private String pincode;
    private String qualification;
    private String preferredCallDays;
    private String preferredCallTime;
    private String comment;
    private Integer status;
    private Date anniversary;
    private Date dob;
    private String email;
    private String website;
    /**
     * Kept as text and stored unparsed; hasGPS parses it only when asked, and lng is handled the
     * same way.
     */
    private String lat;
    private String lng;
    private String partyCode;
    private String area;
    private String city;
    private String state;
    private String country;
    private Integer patientCount;
    /**
     * Stored under the column dow.
     */
    private String dayofwrkng;
    /**
     * Stored under the column reg_id.
     */
    private String regtno;
    private String partyData;
    private Integer partyTypeId;
    private Integer outstanding;
    private Integer creditLimit;
    private Long pricePolicyId;
    private Integer rating;
    private String partyStatus;
    private Long relatedPartyId;
    private String relatedParty;
    private String warehouse;
    private String discountPolicy;
    /**
     * Written as 1 or 0 by both dbBinding and forSql.
     */
    private boolean blockOrder;
    /**
     * Formatted through CommonUtils.format before it is stored in last_visit_date by either write
     * path.
     */
    private Date lastVisitDate;
    /**
     * Written to last_visit_time by dbBinding only; the bulk row built by forSql has no column for
     * it.
     */
    private String lastVisitTime;
    private String lastVisit;
    /**
     * This field and every field declared after it are written by neither dbBinding nor forSql;
     * they only carry values in memory.
     */
    private String distance;
    /**
     * Text form of the party type; only partyTypeId reaches the database.
     */
    private String partyType;
    private boolean assignRight;
    private boolean removeRight;
    private String grade;
    private Integer gradeId;
    private Date planDate;
    private String planRemark;
    private String checkInTime;
    private boolean updateAddress;
    /**
     * Starts as an empty list, so getMappedUsers gives a non-null list until a caller passes null
     * to the setter. The setter keeps the caller's own list, so later changes to it show through
     * this bean.
     */
    private List<Integer> mappedUsers = new ArrayList<Integer>();
    private Integer specializationId;

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMclNo() {
        return mclNo;
    }

    public void setMclNo(String mclNo) {
        this.mclNo = mclNo;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getPreferredCallDays() {
        return preferredCallDays;
    }

    public void setPreferredCallDays(String preferredCallDays) {
        this.preferredCallDays = preferredCallDays;
    }

    public String getPreferredCallTime() {
        return preferredCallTime;
    }

    public void setPreferredCallTime(String preferredCallTime) {
        this.preferredCallTime = preferredCallTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(Date anniversary) {
        this.anniversary = anniversary;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getPartyCode() {
        return partyCode;
    }

    public void setPartyCode(String partyCode) {
        this.partyCode = partyCode;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getPatientCount() {
        return patientCount;
    }

    public void setPatientCount(Integer patientCount) {
        this.patientCount = patientCount;
    }

    public String getDayofwrkng() {
        return dayofwrkng;
    }

    public void setDayofwrkng(String dayofwrkng) {
        this.dayofwrkng = dayofwrkng;
    }

    public String getRegtno() {
        return regtno;
    }

    public void setRegtno(String regtno) {
        this.regtno = regtno;
    }

    public String getPartyData() {
        return partyData;
    }

    public void setPartyData(String partyData) {
        this.partyData = partyData;
    }

    public Integer getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Integer partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public Integer getOutstanding() {
        return outstanding;
    }

    public void setOutstanding(Integer outstanding) {
        this.outstanding = outstanding;
    }

    public Integer getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(Integer creditLimit) {
        this.creditLimit = creditLimit;
    }

    public Long getPricePolicyId() {
        return pricePolicyId;
    }

    public void setPricePolicyId(Long pricePolicyId) {
        this.pricePolicyId = pricePolicyId;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getPartyStatus() {
        return partyStatus;
    }

    public void setPartyStatus(String partyStatus) {
        this.partyStatus = partyStatus;
    }

    public Long getRelatedPartyId() {
        return relatedPartyId;
    }

    public void setRelatedPartyId(Long relatedPartyId) {
        this.relatedPartyId = relatedPartyId;
    }

    public String getRelatedParty() {
        return relatedParty;
    }

    public void setRelatedParty(String relatedParty) {
        this.relatedParty = relatedParty;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getDiscountPolicy() {
        return discountPolicy;
    }

    public void setDiscountPolicy(String discountPolicy) {
        this.discountPolicy = discountPolicy;
    }

    public boolean isBlockOrder() {
        return blockOrder;
    }

    public void setBlockOrder(boolean blockOrder) {
        this.blockOrder = blockOrder;
    }

    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public String getLastVisitTime() {
        return lastVisitTime;
    }

    public void setLastVisitTime(String lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    public String getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(String lastVisit) {
        this.lastVisit = lastVisit;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public boolean isAssignRight() {
        return assignRight;
    }

    public void setAssignRight(boolean assignRight) {
        this.assignRight = assignRight;
    }

    public boolean isRemoveRight() {
        return removeRight;
    }

    public void setRemoveRight(boolean removeRight) {
        this.removeRight = removeRight;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public Integer getGradeId() {
        return gradeId;
    }

    public void setGradeId(Integer gradeId) {
        this.gradeId = gradeId;
    }

    public Date getPlanDate() {
        return planDate;
    }

    public void setPlanDate(Date planDate) {
        this.planDate = planDate;
    }

    public String getPlanRemark() {
        return planRemark;
    }

    public void setPlanRemark(String planRemark) {
        this.planRemark = planRemark;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public boolean isUpdateAddress() {
        return updateAddress;
    }

    public void setUpdateAddress(boolean updateAddress) {
        this.updateAddress = updateAddress;
    }

    public List<Integer> getMappedUsers() {
        return mappedUsers;
    }

    public void setMappedUsers(List<Integer> mappedUsers) {
        this.mappedUsers = mappedUsers;
    }

    public Integer getSpecializationId() {
        return specializationId;
    }

    /**
     * Two parties are the same when their remote ids match, so a party mapped afresh from a cursor
     * finds its copy in a list.
     */
    @Override
    public boolean equals(Object o) {
        // A null argument or one of another type fails instanceof and gives false. Two parties
        // both still at the default remoteId of 0 compare equal.
        return o instanceof ContactData && ((ContactData) o).remoteId == remoteId;
    }

    @Override
    public int hashCode() {
        // Returns remoteId itself, so parties that are equal share a hash, as HashMap and HashSet
        // require; a party with remoteId 42 hashes to 42.
        return remoteId;
    }

    /**
     * True when both coordinates parse to a non-zero number.
     */
    public boolean hasGPS() {
        // Each coordinate is checked apart from the other. For example, lat "12.9" with lng "0"
        // gives false, because a coordinate of exactly zero counts as absent.
        return CommonUtils.asDouble(lat, 0.0) != 0.0 && CommonUtils.asDouble(lng, 0.0) != 0.0;
    }

    /**
     * Insert head for the rows of forSql, joined by UNION ALL.
     */
    public static String forSqlTitle() {
        // Lists 43 columns in a fixed order that forSql must follow value for value. A new column
        // needs a value at the same position there, or the INSERT … SELECT fails or shifts data
        // into the wrong columns. The leading space keeps words apart when the pieces are
        // concatenated.
        return " Insert into contacts(remote_id,type,mcl_no,first_name,category,clinic_name,party_code,"
                + "reg_id,patient_count,email,address1,preferred_call_time,preferred_call_days,dow,dob,"
                + "specialization,qualification,contact_person,mobile,anniversary,gender,city_id,area_id,area,"
                + "country,state,city,lat,lng,party_data,party_type_id,last_visit_date,credit_limit,outstanding,"
                + "price_policy_id,block_order,rating,party_status,related_party_id,related_party,status,"
                + "warehouse,discount_policy) ";
    }

    /**
     * One row of values in the column order of forSqlTitle.
     */
    public String forSql() {
        // Gives the 43 values in the title's order. Dates go through CommonUtils.format and
        // blockOrder becomes 1 or 0, as in dbBinding. address2, address3, user_id, contact_no,
        // pincode, comment, website and last_visit_time, which dbBinding writes, are absent from
        // this row.
        return " Select " + CommonUtils.appendForSql(getRemoteId(), getType(), getMclNo(), getName(),
                getCategory(), getClinicName(), getPartyCode(), getRegtno(), getPatientCount(), getEmail(),
                getAddress1(), getPreferredCallTime(), getPreferredCallDays(), getDayofwrkng(),
                CommonUtils.format(getDob()), getSpecialization(), getQualification(), getContactPerson(),
                getMobile(), CommonUtils.format(getAnniversary()), getGender(), getCityId(), getAreaId(),
                getArea(), getCountry(), getState(), getCity(), getLat(), getLng(), getPartyData(),
                getPartyTypeId(), CommonUtils.format(getLastVisitDate()), getCreditLimit(), getOutstanding(),
                getPricePolicyId(), isBlockOrder() ? 1 : 0, getRating(), getPartyStatus(), getRelatedPartyId(),
                getRelatedParty(), getStatus(), getWarehouse(), getDiscountPolicy());
    }

    public static String forUserSqlTitle() {
        // Head for the rows built by forUserSql, which link a party to a user.
        return " Insert into user_party(party_id,user_id) ";
    }

    public String forUserSql(long userId) {
        // The argument is the user being linked, not this bean's userId field. Each row pairs this
        // party's remoteId with that user, so one party mapped to three users needs three rows.
        return " Select " + CommonUtils.appendForSql(getRemoteId(), userId);
    }

    public static String forLocationSqlTitle() {
        // Head for the rows built by forLocationSql, in the contact_id, location_id order.
        return " Insert into contacts_location(contact_id,location_id) ";
    }

    public String forLocationSql(long locationId) {
        // Pairs remoteId with the given location; one row is needed per location.
        return " Select " + CommonUtils.appendForSql(getRemoteId(), locationId);
    }

    public static String forProductSqlTitle() {
        // Head for the rows built by forProductSql, writing the same contacts_product columns that
        // ContactsProduct binds.
        return " Insert into contacts_product(contact_id,product_id) ";
    }

    public String forProductSql(long productId) {
        // Pairs remoteId with the given product; one row is needed per product.
        return " Select " + CommonUtils.appendForSql(getRemoteId(), productId);
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        // BasicBean binds its part first; the table name and the 51 party columns follow.
        super.dbBinding(holder);
        holder.setTable("contacts");
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("type", getType());
        holder.getValues().put("mcl_no", getMclNo());
        // Integer, so it may be null and is put into the holder as given.
        holder.getValues().put("user_id", getUserId());
        holder.getValues().put("first_name", getName());
        holder.getValues().put("address1", getAddress1());
        holder.getValues().put("address2", getAddress2());
        holder.getValues().put("address3", getAddress3());
        holder.getValues().put("category", getCategory());
        holder.getValues().put("specialization", getSpecialization());
        holder.getValues().put("mobile", getMobile());
        holder.getValues().put("area_id", getAreaId());
        holder.getValues().put("city_id", getCityId());
        holder.getValues().put("contact_person", getContactPerson());
        holder.getValues().put("contact_no", getContactNo());
        holder.getValues().put("gender", getGender());
        holder.getValues().put("clinic_name", getClinicName());
        holder.getValues().put("pincode", getPincode());
        holder.getValues().put("qualification", getQualification());
        holder.getValues().put("preferred_call_days", getPreferredCallDays());
        holder.getValues().put("preferred_call_time", getPreferredCallTime());
        holder.getValues().put("comment", getComment());
        holder.getValues().put("status", getStatus());
        // Dates are formatted before storage, here and for dob and last_visit_date.
        holder.getValues().put("anniversary", CommonUtils.format(getAnniversary()));
        holder.getValues().put("dob", CommonUtils.format(getDob()));
        holder.getValues().put("email", getEmail());
        holder.getValues().put("website", getWebsite());
        holder.getValues().put("lat", getLat());
        holder.getValues().put("lng", getLng());
        holder.getValues().put("party_code", getPartyCode());
        holder.getValues().put("area", getArea());
        holder.getValues().put("city", getCity());
        holder.getValues().put("state", getState());
        holder.getValues().put("country", getCountry());
        holder.getValues().put("patient_count", getPatientCount());
        holder.getValues().put("dow", getDayofwrkng());
        holder.getValues().put("reg_id", getRegtno());
        holder.getValues().put("party_data", getPartyData());
        holder.getValues().put("party_type_id", getPartyTypeId());
        holder.getValues().put("outstanding", getOutstanding());
        holder.getValues().put("credit_limit", getCreditLimit());
        holder.getValues().put("price_policy_id", getPricePolicyId());
        holder.getValues().put("rating", getRating());
        holder.getValues().put("party_status", getPartyStatus());
        holder.getValues().put("related_party_id", getRelatedPartyId());
        holder.getValues().put("related_party", getRelatedParty());
        holder.getValues().put("warehouse", getWarehouse());
        holder.getValues().put("discount_policy", getDiscountPolicy());
        // Stored as the integer 1 when orders are blocked and 0 otherwise.
        holder.getValues().put("block_order", isBlockOrder() ? 1 : 0);
        holder.getValues().put("last_visit_date", CommonUtils.format(getLastVisitDate()));
        // This column is written only here; rows loaded in bulk through forSql leave it unset.
        holder.getValues().put("last_visit_time", getLastVisitTime());
    }
}
