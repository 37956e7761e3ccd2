/*
 * Builds the row maps for a manual reconciliation grid. getHandle picks the record entity and its
 * field list by show type, and the caller then calls init with the query parameter and compile to
 * run the queries. compile reads the matching records and loads their vouchers in one query. It
 * merges each voucher's number, status and creator into the row, along with the reconciled and
 * to-tick amounts.
 */
package kd.fi.ict.business.opservice.manualrelverigy.factory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.business.opservice.manualrelverigy.autoclick.ManualRelQueryParam;
import kd.fi.ict.util.QFBuilder;

/** Rows of one manual reconciliation grid: account records for type_acc, cash-flow records otherwise. */
public class GetVchDataHandleFactory {
    /**
     * Each entry is either "source alias" or a bare name, and the part after the last space is the
     * row map's key, so the select list and the row keys both come from this one string. The
     * trailing comma lets getHandle append the entity-specific fields.
     */
    private static final String COMMON_FIELDS = "id relacctrecordid,voucherid,voucherentry,period vchperiod,"
            + "vouchertype vchtype,description vchdesc,currency,currencyloc,bizdate,bookeddate vchdate,amt oriamount,"
            + "amtloc localcur,amtbal noriamount,amtballoc nlocalcur,localrate,isnextperiod,sourcesys,remark,"
            + "assgrpnumber assgrp_txt,";

    public static Handle getHandle(String showType) {
        // type_acc selects account records with account and entry direction. Any other value, null
        // included, selects cash-flow records with cash flow item and direction. Both alias their
        // direction as baldc.
        return "type_acc".equals(showType)
                ? new Handle("ict_relacctrecord", COMMON_FIELDS + "account,entrydc,entrydc baldc,commonassgrp assgrp")
                : new Handle("ict_relcfrecord", COMMON_FIELDS
                        + "cashflowitem cfitem,cashflowdc entry_cash_dc,cashflowdc baldc,commonassgrp assgrp_cf");
    }

    public static class Handle {
        private final String entity;
        private final String fields;
        /**
         * Set by init and read by compile, so init has to come first.
         */
        private ManualRelQueryParam param;

        private Handle(String entity, String fields) {
            this.entity = entity;
            this.fields = fields;
        }

        public Handle init(ManualRelQueryParam param) {
            // Returns this so calls chain as getHandle(type).init(param).compile().
            this.param = param;
            return this;
        }

        /** The own org's records against the opposite org, one map per record keyed by the grid's field names. */
        public List<Map<String, Object>> compile() {
            // All six ids must match exactly.
            DynamicObjectCollection records = QueryServiceHelper.query(entity, fields,
                    new QFBuilder("org", "=", param.getOwnorgId()).add("oporg", "=", param.getOppoorgId())
                            .add("reconscheme", "=", param.getSchemeId()).add("booktype", "=", param.getBooktypeId())
                            .add("period", "=", param.getPeriodId()).add("currency", "=", param.getCurrencyId()).toArray());
            List<Object> voucherIds = records.stream().map(record -> record.get("voucherid")).collect(Collectors.toList());
            // One query covers the vouchers of all records, and the results are keyed by id for
            // the per-row lookup.
            Map<Long, DynamicObject> vouchers = QueryServiceHelper.query("gl_voucher", "id,billno,billstatus,creator",
                    new QFilter("id", "in", voucherIds).toArray()).stream()
                    .collect(Collectors.toMap(voucher -> voucher.getLong("id"), voucher -> voucher));
            // Keys come from the field list: "amt oriamount" gives oriamount, and "voucherid"
            // stays voucherid because lastIndexOf returns -1 and substring(0) keeps the whole
            // name.
            List<String> keys = Arrays.stream(fields.split(",")).map(field -> field.substring(field.lastIndexOf(' ') + 1))
                    .collect(Collectors.toList());
            return records.stream().map(record -> {
                Map<String, Object> row = new HashMap<>();
                keys.forEach(key -> row.put(key, record.get(key)));
                DynamicObject voucher = vouchers.get(record.getLong("voucherid"));
                // A record whose voucher isn't found gets nulls in the voucher columns instead of
                // failing.
                row.put("billno", voucher == null ? null : voucher.getString("billno"));
                row.put("billstatus", voucher == null ? null : voucher.getString("billstatus"));
                row.put("vchcreator", voucher == null ? null : voucher.getString("creator"));
                // The reconciled part is the full amount minus the open balance; for example,
                // oriamount 100 and noriamount 30 give aoriamount 70.
                row.put("aoriamount", record.getBigDecimal("oriamount").subtract(record.getBigDecimal("noriamount")));
                row.put("alocalcur", record.getBigDecimal("localcur").subtract(record.getBigDecimal("nlocalcur")));
                // the amount to tick starts at the open balance
                row.put("taoriamount", record.getBigDecimal("noriamount"));
                row.put("tlocalcur", record.getBigDecimal("nlocalcur"));
                return row;
            }).collect(Collectors.toList());
        }
    }
}
