/*
 * Validates and enriches one imported intercompany reconciliation row, held as an
 * IctAccountImportInfo plus a field map that is later saved. Callers use these static helpers to
 * check the organisation, reconciliation scheme and account table, derive the accounting period
 * from the booked date, and compute local-currency amounts and exchange rates. They also resolve
 * the counterpart organisation from an assistant dimension value, assign generated voucher ids and
 * fill the voucher type. Lookups that repeat across rows are kept in ThreadCache, so rows handled
 * in the same thread reuse org names, scheme data, book periods and currency ids instead of
 * querying again.
 */
package kd.fi.ict.formplugin.imports;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.ict.constant.GLField;
import kd.fi.ict.enums.VerifyType;
import kd.fi.ict.util.ICTUtils;
import kd.fi.ict.util.QFBuilder;

public class IctImportUtil {
    /**
     * Resource project passed to ResManager.loadKDString for every localized error message in this
     * class.
     */
    private static final String FI_ICT_FORMPLUGIN = "fi-ict-formplugin";
    /**
     * Prefix of the ThreadCache key, per scheme number, of the scheme map built for account-type
     * reconciliation (number, org and account table numbers).
     */
    private static final String ICTIMPORTUTIL_SCHEME = "IctImportUtil-Scheme";
    /**
     * Prefix of the ThreadCache key, per org and book type, under which setCurrencyAccAmt keeps the
     * account book's exchange rate table and base currency.
     */
    private static final String ICTIMPORTUTIL_ACCOUNTBOOK = "ictimportutil-accountbook";

    /**
     * Checks the org number and name against bos_org and the scheme number against
     * ict_verifyscheme, and fills in a blank org or scheme name from the database. For ACCT verify
     * types it also requires the row's account table number to be one of the scheme's entry
     * account tables. Any mismatch throws KDBizException, which stops the row.
     */
    protected static void checkReconScheme(IctAccountImportInfo accInfo) {
        if (StringUtils.isBlank(accInfo.getOrgNumber())) {
            throw new KDBizException(String.format(ResManager.loadKDString(
                    "找不到编码为：【%s】的组织，或者该组织没有凭证的查看权限。", "IctImportUtil_0", FI_ICT_FORMPLUGIN),
                    accInfo.getOrgNumber()));
        }
        // Org name is loaded once per org number per thread; later rows for the same org reuse the
        // cached string.
        String orgName = ThreadCache.get("IctImportUtil-Org-" + accInfo.getOrgNumber(), () -> {
            QFBuilder orgNumberFilter = new QFBuilder("number", "=", accInfo.getOrgNumber());
            DynamicObject orgDynObj = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "name", orgNumberFilter.toArray());
            return orgDynObj.getString("name");
        });
        // An org name left empty in the import takes the stored name, so the comparison below only
        // fails when a different name was supplied.
        if (accInfo.getOrgName().equals("")) accInfo.setOrgName(orgName);
        if (!orgName.equals(accInfo.getOrgName()))
            throw new KDBizException(
                    String.format(ResManager.loadKDString("核算组织名称【%1$s】与核算组织编码【%2$s】不匹配。",
                            "IctImportUtil_1", FI_ICT_FORMPLUGIN),
                            accInfo.getOrgName(), accInfo.getOrgNumber()));

        if (StringUtils.isBlank(accInfo.getSchemeNumber())) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("找不到对账编码为：【%s】的对账编码。",
                    "IctImportUtil_2", FI_ICT_FORMPLUGIN), accInfo.getSchemeNumber()));
        }
        // A missing scheme throws inside the loader, so a failure is reported before anything is
        // cached for that number.
        String schemeName = ThreadCache.get("IctImportUtil-SchemeName-" + accInfo.getSchemeNumber(), () -> {
            QFBuilder schemeNumberFilter = new QFBuilder("number", "=", accInfo.getSchemeNumber());
            DynamicObject schemeDynObj = BusinessDataServiceHelper.loadSingleFromCache("ict_verifyscheme", "name", schemeNumberFilter.toArray());
            if (null == schemeDynObj) {
                throw new KDBizException(
                        String.format(ResManager.loadKDString("导入的对账方案编码【%1$s】，在内部对账方案不存在，请检查下对账方案编码的正确性。",
                                "IctImportUtil_13", FI_ICT_FORMPLUGIN), accInfo.getSchemeNumber()));
            }
            return schemeDynObj.getString("name");
        });

        if (accInfo.getVerifyType() == VerifyType.ACCT) {
            // The scheme map is filled on the first ACCT row of each scheme in the thread and then
            // reused by later rows of that scheme without reloading.
            String schemeKey = ICTIMPORTUTIL_SCHEME + "-" + accInfo.getSchemeNumber();
            Map<String, Object> schemeMap = (Map<String, Object>) ThreadCache.get(schemeKey);
            if (Objects.isNull(schemeMap)) {
                schemeMap = new HashMap<>(20);
                final QFBuilder schemeNumberFilter = new QFBuilder("number", "=", accInfo.getSchemeNumber());
                DynamicObject schemeDynObj = BusinessDataServiceHelper.loadSingleFromCache("ict_verifyscheme",
                        "number,org,entryentity.e_accounttable", schemeNumberFilter.toArray());
                schemeMap.put("number", schemeDynObj.getString("number"));
                schemeMap.put("org", schemeDynObj.get("org"));

                DynamicObjectCollection entryEntity = schemeDynObj.getDynamicObjectCollection("entryentity");
                if (entryEntity != null) {
                    // Collects the account table numbers of all scheme entries into a set, so each
                    // row needs only one contains check.
                    Set<String> acctTables = entryEntity
                            .stream()
                            .map((DynamicObject dyn) ->
                                    dyn.getString("e_accounttable.number"))
                            .collect(Collectors.toSet());
                    schemeMap.put("accounttable", acctTables);
                }
                ThreadCache.put(schemeKey, schemeMap);
            }

            // When the scheme has no entry collection, no account table set is stored and the
            // account table check is skipped.
            if ((null != schemeMap.get("accounttable")) &&
                    !((Set) schemeMap.get("accounttable")).contains(accInfo.getAccountTableNumber())) {
                throw new KDBizException(
                        String.format(ResManager.loadKDString("导入的科目表编码【%1$s】，在内部对账方案中不存在，请检查下科目表编码的正确性。",
                                "IctImportUtil_15", FI_ICT_FORMPLUGIN), accInfo.getAccountTableNumber()));
            }
        }

        // The scheme name is filled only after all checks pass, so a rejected row keeps its
        // imported value.
        if (accInfo.getSchemeName().isEmpty()) accInfo.setSchemeName(schemeName);
    }


    /**
     * Builds the "commonassgrp" value from common assistant dimension ids whose localized name
     * matches a key in the row's assistant dimension map. Each match becomes "flexfield=id", for
     * example ids 101 and 102 with flex fields f1 and f2 give "f1=101;f2=102". With one id the
     * single pair is stored as is; when nothing matches, null is stored.
     */
    protected static void setCommonAssgrp(Set<Long> commonassgrpSet, IctAccountImportInfo accInfo, Map<String, Object> sourceData) {
        Tuple<String, String> flexFieldAndValue = null;
        String assName = null;
        String commonass = null;
        List<String> commonassList = new ArrayList<>(2);
        Map<String, Map<String, String>> assgrpMap = accInfo.getAssgrpInfoMap();
        for (Long commonAssgrp : commonassgrpSet) {
            // Name comes from selectFlexPropertyName, so ids with no zh_CN name yield "" and only
            // match an empty-string key.
            assName = selectFlexPropertyName(commonAssgrp);
            for (Map.Entry<String, Map<String, String>> entry : assgrpMap.entrySet()) {
                if (assName.equals(entry.getKey())) {
                    flexFieldAndValue = getFlexFieldAndValue(commonAssgrp);
                    commonass = flexFieldAndValue.item2 + "=" + commonAssgrp;
                    commonassList.add(commonass);
                }
            }
        }

        // Joining happens only for more than one id; with exactly one, commonass still holds the
        // last pair built in the loop.
        if (commonassgrpSet.size() > 1) {
            commonass = String.join(";", commonassList.stream().map(String::valueOf).collect(Collectors.toList()));
        }
        sourceData.put("commonassgrp", commonass);
    }

    /**
     * Reads the zh_CN display name of a flex property entry straight from the sys database route,
     * returning "" when no row exists, so callers never receive null.
     */
    private static String selectFlexPropertyName(Long commonAssgrp) {
        return DB.query(DBRoute.of("sys")
                , "select fname as c from  t_bas_flex_property_l where fentryid =?  and flocaleid = 'zh_CN';", new Object[]{commonAssgrp}, e -> {
                    if (e.next()) {
                        return (e.getString("c"));
                    }
                    return "";
                });
    }

    /**
     * Resolves the book type, finds the org's account book for it, and picks the bd_period of that
     * book's period type whose begin and end dates enclose the booked date. The period must not be
     * before the book's start period. Its id goes into both "period" and "ori_period", and its end
     * date into accInfo.
     */
    protected static void setPeriodByBookeddate(Map<String, Object> sourceData, IctAccountImportInfo accInfo) {
        List<Long> validBookTypeIds = ICTUtils.getAcctBooksTypesOrDefaultByConfig();
        DynamicObject bookTypeDyn = BusinessDataServiceHelper.loadSingleFromCache("bd_accountbookstype", "id",
                new QFilter[]{new QFilter("number", "=", accInfo.getBookTypeNumber())});
        //get bookTypeId by bookTypeNumber, if not exist or not set in param, throw exception
        if (!(bookTypeDyn != null && validBookTypeIds.contains(bookTypeDyn.getLong("id")))) {
            throw new KDBizException(ResManager.loadKDString(
                    "账簿类型不存在（编码：%1$s）或没有在“系统参数”中配置。",
                    "IctImportHandler_3",
                    FI_ICT_FORMPLUGIN,
                    accInfo.getBookTypeNumber()));
        }
        // accInfo's book type id must be set before the cache key below is built, because the key
        // and the loader both read it.
        accInfo.setBookTypeId(bookTypeDyn.getLong("id"));

        // Period type and start period of the account book are cached per org id and book type id,
        // so only the period lookup repeats per row.
        Map<String, Long> periodTypeMap = ThreadCache.get("IctImportutil-" + accInfo.getOrgId() + accInfo.getBookTypeId(), () -> {
            QFilter orgFilter = new QFilter("org", "=", accInfo.getOrgId());
            QFilter bookTypeFilter = new QFilter("bookstype", "=", accInfo.getBookTypeId());
            DynamicObject periodTypeDyn = BusinessDataServiceHelper.loadSingleFromCache("gl_accountbook",
                    "periodtype_id, startperiod_id", new QFilter[]{orgFilter, bookTypeFilter});
            if (Objects.isNull(periodTypeDyn)) {
                throw new KDBizException(String.format(ResManager.loadKDString("导入的组织和账簿类型没有匹配到对应的账簿。",
                        "IctImportUtil_18", FI_ICT_FORMPLUGIN), accInfo.getBookTypeNumber()));
            }
            long periodtypeId = periodTypeDyn.getLong("periodtype_id");
            long startperiodId = periodTypeDyn.getLong("startperiod_id");
            Map<String, Long> periodsMap = new HashMap<>(2);
            periodsMap.put("periodtype", periodtypeId);
            periodsMap.put("startperiod", startperiodId);
            return periodsMap;
        });

        QFilter periodtypeFilter = new QFilter("periodtype", "=", periodTypeMap.get("periodtype"));
        QFilter begindateFilter = new QFilter("begindate", "<=", accInfo.getBookeddate());
        QFilter enddateFilter = new QFilter("enddate", ">=", accInfo.getBookeddate());
        // Both bounds are inclusive, so a booked date equal to a period's begin or end date
        // matches that period.
        DynamicObject periodDyn = BusinessDataServiceHelper.loadSingleFromCache("bd_period", "id, enddate",
                new QFilter[]{periodtypeFilter, begindateFilter, enddateFilter});
        if (periodDyn == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("记账日期“%1$s”没有匹配到对应的期间。",
                    "IctImportHandler_7", FI_ICT_FORMPLUGIN), sourceData.get("bookeddate")));
        }

        long periodid = periodDyn.getLong("id");
        // Compares period ids, so a period whose id is lower than the book's start period id is
        // treated as before the book started.
        if (periodid < periodTypeMap.get("startperiod")) {
            throw new KDBizException(
                    ResManager.loadKDString("记账日期所在的期间不能小于当前组织的启用期间，请重新填写记账日期。",
                    "IctImportHandler_6", FI_ICT_FORMPLUGIN));
        }
        accInfo.setEnddate(periodDyn.getDate("enddate"));
        Map<String, Object> periodMap = new HashMap<>(3);
        periodMap.put("id", periodid);
        // The same map instance is stored under both keys, so a later change to one also shows in
        // the other.
        sourceData.put("period", periodMap);
        sourceData.put("ori_period", periodMap);
    }

    /**
     * Sets the balance fields of an account-type row and fills the local currency, rate and local
     * amounts according to which of "amtloc" and "localrate" the import supplied. The account
     * book's exchange rate table and base currency are needed for the computed cases and are
     * cached per thread. Every path ends by setting status "0".
     */
    protected static void setCurrencyAccAmt(Map<String, Object> sourceData, IctAccountImportInfo accInfo) {
        // The original amount is rejected by comparing its text form with "0".
        if ((sourceData.get("amt")).toString().equals("0")) {
            throw new KDBizException(
                    ResManager.loadKDString("原币金额不能为0。", "IctImportUtil_4", FI_ICT_FORMPLUGIN));
        }

        // The original balance always equals the imported original amount.
        BigDecimal amtbal = accInfo.getAmt();
        sourceData.put("amtbal", amtbal);
        String accountBookKey = ICTIMPORTUTIL_ACCOUNTBOOK + accInfo.getOrgId() + accInfo.getBookTypeId();
        Map<String, Long> accountBookMap = (Map<String, Long>) ThreadCache.get(accountBookKey);
        if (Objects.isNull(accountBookMap)) {
            accountBookMap = new HashMap<>(20);
            // Book type number is read from the row's "booktype" map, so that map must be present
            // when the book data is not yet cached.
            Map<String, Object> bookTypeInfoMap = (Map<String, Object>) sourceData.get("booktype");

            DynamicObject bookTypeDyn = BusinessDataServiceHelper.loadSingleFromCache("bd_accountbookstype", "id",
                    new QFilter[]{new QFilter("number", "=", bookTypeInfoMap.get("number"))});
            Long bookTypeId = bookTypeDyn.getLong("id");

            QFilter org = new QFilter("org", "=", accInfo.getOrgId());
            QFilter bookType = new QFilter("bookstype", "=", bookTypeId);
            DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "id, exratetable, basecurrency",
                    new QFilter[]{org, bookType});
            accountBookMap.put("exratetable", book.getLong("exratetable"));
            accountBookMap.put("basecurrency", book.getLong("basecurrency"));
            ThreadCache.put(accountBookKey, accountBookMap);
        }
        /* Amount calculation logic
         * 1. If local amt and exchange rate are both null, calculate amount by current rate with the current currency
         * 2. If only local amt given, so exrate by given amt divided by current amt
         * 3. If only exchange rate given, so amt should times rate.
         * 4. If local amt and exchange rate both given, use the given local amt as local balance.
         * */
        if (null == sourceData.get("localrate") && null == sourceData.get("amtloc")) {
            // Case with neither rate nor local amount: the rate is looked up for the booked date,
            // e.g. amt 100 at rate 7.1 gives amtloc 710 and amtballoc 710.
            Map<String, Object> currencyInfoMap = (Map<String, Object>) sourceData.get("currency");
            // Currency id is cached per currency number per thread.
            Long currencyId = ThreadCache.get("IctImportUtil-Currency-" + currencyInfoMap.get("number"), () -> {
                DynamicObject currencyDyn = BusinessDataServiceHelper.loadSingleFromCache("bd_currency", "id",
                        new QFilter[]{new QFilter("number", "=", currencyInfoMap.get("number"))});
                return currencyDyn.getLong("id");
            });

            Map<String, Object> currencyLocInfoMap = new HashMap<>(3);
            currencyLocInfoMap.put("id", accountBookMap.get("basecurrency"));
            sourceData.put("currencyloc", currencyLocInfoMap);

            BigDecimal exchangeRate = ICTUtils.getExchangeRate(accountBookMap.get("exratetable"), currencyId, accountBookMap.get("basecurrency"), accInfo.getBookeddate());

            // When the row currency equals the base currency the rate is forced to 1 and the
            // looked-up rate is not used.
            if (currencyId.equals(accountBookMap.get("basecurrency"))) {
                sourceData.put("localrate", BigDecimal.ONE);
            } else {
                sourceData.put("localrate", exchangeRate);

            }
            BigDecimal localrate = (BigDecimal) sourceData.get("localrate");
            // Local amount and local balance use the same rate, and amtbal equals amt, so both
            // come out equal.
            sourceData.put("amtloc", accInfo.getAmt().multiply(localrate));

            sourceData.put("amtballoc", amtbal.multiply(localrate));
        } else if ((null != sourceData.get("amtloc")) && (null == sourceData.get("localrate"))) {
            // When local amount given, but exchange rate is not given, calculate exchange directly
            if ((sourceData.get("amtloc")).toString().equals("0")) {
                throw new KDBizException(
                        ResManager.loadKDString("本位币金额不能为0。", "IctImportUtil_5", FI_ICT_FORMPLUGIN));
            }
            try {
                // amtloc is cast to String here, so this path expects the imported value as text;
                // a non-numeric text is reported as a localized error.
                BigDecimal amtloc = new BigDecimal((String) sourceData.get("amtloc"));
                sourceData.put("localrate", amtloc.divide(accInfo.getAmt(), 10, RoundingMode.HALF_UP));
                sourceData.put("amtballoc", amtloc);
            } catch (NumberFormatException ex) {
                throw new KDBizException(ex.getCause(),
                        new ErrorCode("",
                                ResManager.loadKDString("本位币金额不能为非数字类型的值。", "IctImportUtil_6", FI_ICT_FORMPLUGIN)));
            }

        } else if ((null == sourceData.get("amtloc")) && (null != sourceData.get("localrate"))) {

            // Rate given without local amount: both local amount and local balance are rate times
            // amt, e.g. "7.1" with 100 gives 710.
            if ((sourceData.get("localrate")).toString().equals("0")) {
                throw new KDBizException(
                        String.format(ResManager.loadKDString("汇率不能为0。", "IctImportUtil_7", FI_ICT_FORMPLUGIN)));
            }
            try {
                BigDecimal localrate = new BigDecimal((String) sourceData.get("localrate"));

                Map<String, Object> currencyLocInfoMap = new HashMap<>(3);
                currencyLocInfoMap.put("id", accountBookMap.get("basecurrency"));
                sourceData.put("currencyloc", currencyLocInfoMap);
                sourceData.put("amtloc", localrate.multiply(accInfo.getAmt()));
                sourceData.put("amtballoc", localrate.multiply(accInfo.getAmt()));
            } catch (NumberFormatException ex) {
                throw new KDBizException(ex.getCause(),
                        new ErrorCode("",
                                ResManager.loadKDString("汇率不能为非数字类型的值。", "IctImportUtil_8", FI_ICT_FORMPLUGIN)));
            }

        } else {
            // User specify local amount, skip calculating local amount
            BigDecimal amtloc = new BigDecimal((String) sourceData.get("amtloc"));
            // Both values given: the imported local amount becomes the local balance and the
            // imported rate is kept unchanged.
            sourceData.put("amtballoc", amtloc);
        }
        sourceData.put("status", "0");
    }


    /**
     * For beginning-balance rows only the balance and status are set; no rate or local amount is
     * derived.
     */
    public static void setCurrencyCfAmt(Map<String, Object> sourceData, IctAccountImportInfo cfInfo) {
        // 内核期初没有原币金额限制
        BigDecimal amt = cfInfo.getAmt();
        sourceData.put("amtbal", amt);
        sourceData.put("status", "0");
    }

    /**
     * Draws one id from the table's sequence and uses it as the row id, voucher id and voucher
     * entry id, so the three always match.
     */
    public static void setVchIdAndVchEntryId(Map<String, Object> sourceData, String tableName) {
        long pkId = DB.genLongId(tableName);
        sourceData.put("id", pkId);
        sourceData.put("voucherid", pkId);
        sourceData.put("voucherentry", pkId);
    }


    /**
     * Sets "oporg" when the row has an interior assistant dimension with a positive id. The
     * dimension's value source decides whether the value number is looked up among customers,
     * suppliers, business partners or organisations. Other value sources leave "oporg" unset.
     */
    protected static void setOporgByAssgrp(Map<String, Object> sourceData, IctAccountImportInfo accInfo) {
        Long assgrpId = accInfo.getInteriorassgrp();
        if (assgrpId > 0) {
            Tuple<String, String> flexFieldAndValueSource = getFlexFieldAndValue(assgrpId);
            if ("bd_customer".equals(flexFieldAndValueSource.item1)) {
                QFBuilder qfBuilder = new QFBuilder();
                qfBuilder.add("number", "=", accInfo.getAssgrpNumber());
                DynamicObject fromMerchantsDO = BusinessDataServiceHelper.loadSingleFromCache("bd_customer", "internal_company,number,name", qfBuilder.toArray());
                assgrpToOporg(fromMerchantsDO, sourceData, accInfo);
            }
            if ("bd_supplier".equals(flexFieldAndValueSource.item1)) {
                QFBuilder qfBuilder = new QFBuilder();
                qfBuilder.add("number", "=", accInfo.getAssgrpNumber());
                DynamicObject fromMerchantsDO = BusinessDataServiceHelper.loadSingleFromCache("bd_supplier", "internal_company,number,name", qfBuilder.toArray());
                assgrpToOporg(fromMerchantsDO, sourceData, accInfo);
            }
            if ("bd_bizpartner".equals(flexFieldAndValueSource.item1)) {
                QFBuilder qfBuilder = new QFBuilder();
                qfBuilder.add("number", "=", accInfo.getAssgrpNumber());
                DynamicObject fromMerchantsDO = BusinessDataServiceHelper.loadSingleFromCache("bd_bizpartner", "internal_company,number,name", qfBuilder.toArray());
                assgrpToOporg(fromMerchantsDO, sourceData, accInfo);
            }
            if ("bos_org".equals(flexFieldAndValueSource.item1)) {
                QFBuilder qfBuilder = new QFBuilder();
                qfBuilder.add("number", "=", accInfo.getAssgrpNumber());
                DynamicObject fromMerchantsDO = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id", qfBuilder.toArray());
                assgrpToOporg(fromMerchantsDO, sourceData, accInfo);

            }
        }
    }

    /**
     * Turns the looked-up dimension value into the counterpart org: an organisation uses its own
     * id, other sources use their internal company id. It rejects a missing value, a zero id, a
     * value not among the row's dimension numbers, and a counterpart equal to the row's own org.
     * It then stores id, number and name with importprop "number".
     */
    private static void assgrpToOporg(DynamicObject fromMerchantsDO, Map<String, Object> sourceData, IctAccountImportInfo accInfo) {
        if (Objects.isNull(fromMerchantsDO)) {
            throw new KDBizException(String.format(ResManager.loadKDString("当前核算维度值编码【%s】没有内部业务单元，请重新替换核算维度。",
                    "IctImportUtil_9", FI_ICT_FORMPLUGIN), accInfo.getAssgrpNumber()));
        }
        Long oporgid;
        // The entity name of the loaded object tells an organisation apart from customer, supplier
        // or partner records.
        if ("bos_org".equals(fromMerchantsDO.getDataEntityType().getName())) {
            oporgid = fromMerchantsDO.getLong("id");
        } else {
            oporgid = fromMerchantsDO.getLong(GLField.id_("internal_company"));
        }
        // A zero id means the customer, supplier or partner has no internal company set.
        if (0L == oporgid) {
            throw new KDBizException(String.format(ResManager.loadKDString("当前核算维度值编码【%s】没有对应的内部业务单元，请重新替换核算维度。",
                    "IctImportUtil_16", FI_ICT_FORMPLUGIN), accInfo.getAssgrpNumber()));
        }
        checkAssgrp(fromMerchantsDO, accInfo);

        if (oporgid.equals(accInfo.getOrgId())) {
            throw new KDBizException(String.format(ResManager.loadKDString("当前核算维度值编码【%s】对应的内部业务单元与本方组织相同，请重新替换核算维度。",
                    "IctImportUtil_10", FI_ICT_FORMPLUGIN), accInfo.getAssgrpNumber()));
        }
        String selectField = "number,name,id";
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("bos_org", selectField,
                new QFilter("id", "=", oporgid).toArray());
        Map<String, Object> oporgMap = new HashMap<>(4);
        oporgMap.put("importprop", "number");
        oporgMap.put("id", oporgid);
        oporgMap.put("number", dynamicObject.get("number"));
        oporgMap.put("name", dynamicObject.get("name"));
        sourceData.put("oporg", oporgMap);
    }


    /**
     * Passes if any entry of the row's assistant dimension map has a "number" equal to the
     * looked-up value's number. Only the number is compared; the name appears only in the error
     * message.
     */
    private static void checkAssgrp(DynamicObject fromMerchantsDO, IctAccountImportInfo accInfo) {
        String assgrpNumber = fromMerchantsDO.getString("number");
        String assgrpName = fromMerchantsDO.getString("name");

        if (accInfo.getAssgrpInfoMap().values().isEmpty()) {
            throw new KDBizException(String.format(ResManager.loadKDString("没有添加核算维度值编码和名称，请添加编码和名称。",
                    "IctImportUtil_11", FI_ICT_FORMPLUGIN)));
        }
        for (Map<String, String> assMap : accInfo.getAssgrpInfoMap().values()) {
            if (Objects.nonNull(assgrpNumber) && assgrpNumber.equals(assMap.get("number"))) {
                return;
            }
        }
        throw new KDBizException(String.format(ResManager.loadKDString("导入的核算维度值编码和名称与对应的核算维度值编码【%1$s】和名称【%2$s】不匹配。",
                "IctImportUtil_12", FI_ICT_FORMPLUGIN), assgrpNumber, assgrpName));
    }


    /**
     * Reads the assistant dimension type by id and returns its value source entity as item1 and
     * its flex field as item2; setOporgByAssgrp uses item1 and setCommonAssgrp uses item2.
     */
    private static Tuple<String, String> getFlexFieldAndValue(Long assgrpId) {

        QFilter fassType = new QFilter("id", "=", assgrpId);
        DynamicObjectCollection assTypeCol = QueryServiceHelper.query("bd_asstacttype", "flexfield,valuesource", fassType.toArray());
        String valuesource = assTypeCol.get(0).getString("valuesource");
        String flexField = assTypeCol.get(0).getString("flexfield");
        return new Tuple<>(valuesource, flexField);
    }

    /**
     * Finds the voucher type by number among those the org can use through base data control. It
     * writes the id into the row's existing "vouchertype" map; when either the type or the map is
     * missing, the row is left unchanged.
     */
    public static void setVoucherType(Map<String, Object> sourceData, IctAccountImportInfo accInfo) {
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("gl_vouchertype", accInfo.getOrgId());
        filter.and(new QFilter("number", "=", accInfo.getVoucherTypeNumber()));
        DynamicObject dynObj = BusinessDataServiceHelper.loadSingleFromCache("gl_vouchertype", "id", filter.toArray());

        if (Objects.nonNull(dynObj)) {
            Map<String, Object> voucherType = (Map<String, Object>) sourceData.get("vouchertype");
            if (Objects.nonNull(voucherType)) {
                voucherType.put("id", dynObj.getPkValue());
            }
        }
    }
}
