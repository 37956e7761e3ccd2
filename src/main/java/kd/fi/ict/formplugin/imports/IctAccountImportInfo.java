/*
 * Wraps one import row's sourceData map, where base data fields such as org, reconscheme, booktype
 * and account are nested maps with number and name keys. The constructor resolves the org number
 * to an id at once and rejects the row when no org has that number; other ids are filled in later
 * through setters. Two setters also write back into sourceData, so their values travel with the
 * row's data. Amount and booked date accept either typed values or their text forms.
 */
package kd.fi.ict.formplugin.imports;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.enums.VerifyType;
import kd.fi.ict.util.QFBuilder;

/** One imported record, read from the import's sourceData map (the record entities' import fields). */
public class IctAccountImportInfo {
    /**
     * Kept by reference, not copied, so setInteriorassgrp and setAssgrpNumber change the caller's
     * map in place.
     */
    private final Map<String, Object> sourceData;
    private final Long orgId;
    private String orgName;
    private String schemeName;
    private Long bookTypeId;
    private Long accountId;
    private Long masterId;
    private Long cashflowitemId;
    /**
     * Starts at 0 rather than null, so a row that was never resolved reads 0.
     */
    private Long interiorassgrp = 0L;
    private String assgrpNumber;
    private Date enddate;
    private VerifyType verifyType;

    public IctAccountImportInfo(Map<String, Object> sourceData) {
        this.sourceData = sourceData;
        String orgNumber = getOrgNumber();
        // A blank org number skips the lookup and leaves orgId null without error; only a
        // non-blank number with no matching org throws.
        DynamicObject org = StringUtils.isBlank(orgNumber) ? null
                : QueryServiceHelper.queryOne("bos_org", "id", new QFBuilder("number", "=", orgNumber).toArray());
        if (org == null && StringUtils.isNotBlank(orgNumber)) {
            // The message names the number and says no org has it or the org lacks voucher view
            // permission.
            throw new KDBizException(String.format(ResManager.loadKDString("找不到编码为：【%s】的组织，或者该组织没有凭证的查看权限。",
                    "IctAccountImportInfo_0", "fi-ict-formplugin"), orgNumber));
        }
        orgId = org == null ? null : org.getLong("id");
        // Names default to empty text, while numbers default to null.
        orgName = valueOf("org", "name", "");
        schemeName = valueOf("reconscheme", "name", "");
    }

    private String valueOf(String field, String key, String absent) {
        // A field holding something other than a map throws ClassCastException; a missing field or
        // key gives the absent value.
        Map<String, Object> map = (Map<String, Object>) sourceData.get(field);
        Object value = map == null ? null : map.get(key);
        return value == null ? absent : value.toString();
    }

    private String numberOf(String field) {
        return valueOf(field, "number", null);
    }

    public String getOrgNumber() {
        return numberOf("org");
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getSchemeNumber() {
        return numberOf("reconscheme");
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public String getBookTypeNumber() {
        return numberOf("booktype");
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(Long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public String getAccountTableNumber() {
        return numberOf("accounttable");
    }

    public String getAccountNumber() {
        return numberOf("account");
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public String getVoucherTypeNumber() {
        return numberOf("vouchertype");
    }

    public String getCurrencyNumber() {
        return numberOf("currency");
    }

    public String getCashflowitemNumber() {
        return numberOf("cashflowitem");
    }

    public Long getCashflowitemId() {
        return cashflowitemId;
    }

    public void setCashflowitemId(Long cashflowitemId) {
        this.cashflowitemId = cashflowitemId;
    }

    public BigDecimal getAmt() {
        Object amt = sourceData.get("amt");
        // Other numbers and text convert through their string form, e.g. the Double 12.5 or the
        // text "12.50"; non-numeric text throws NumberFormatException.
        return amt == null || amt instanceof BigDecimal ? (BigDecimal) amt : new BigDecimal(amt.toString());
    }

    public Date getBookeddate() {
        Object date = sourceData.get("bookeddate");
        // Text must be ISO yyyy-MM-dd and becomes midnight in the JVM's default zone; any other
        // format throws DateTimeParseException.
        return date == null || date instanceof Date ? (Date) date
                : Date.from(LocalDate.parse(date.toString()).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Long getInteriorassgrp() {
        return interiorassgrp;
    }

    public void setInteriorassgrp(Long interiorassgrp) {
        this.interiorassgrp = interiorassgrp;
        // Mirrored into sourceData as {id: value}, the nested-map shape base data fields take
        // here.
        sourceData.put("interiorassgrp", Collections.singletonMap("id", interiorassgrp));
    }

    public String getAssgrpNumber() {
        return assgrpNumber;
    }

    public void setAssgrpNumber(String assgrpNumber) {
        this.assgrpNumber = assgrpNumber;
        // Also stored under assgrpnumber, the column GetVchDataHandleFactory selects as
        // assgrp_txt.
        sourceData.put("assgrpnumber", assgrpNumber);
    }

    /** Assistant dimension name -> {number, name}; empty when the row has none. */
    public Map<String, Map<String, String>> getAssgrpInfoMap() {
        // The cast is unchecked, and a missing key gives an immutable empty map.
        return (Map<String, Map<String, String>>) sourceData.getOrDefault("assgrp", Collections.emptyMap());
    }

    public VerifyType getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(VerifyType verifyType) {
        this.verifyType = verifyType;
    }
}
