/*
 * Prepares each imported intercompany accounting row before it is saved. beforeImportData wraps
 * the row's source map in an IctAccountImportInfo, fills the voucher type and period, resolves the
 * account, checks the account against the reconciliation scheme, then sets currency amounts and
 * the operating org and tags the row as imported. checkInsideException must run before
 * reconciliationSchema, because it sets the account id and master id that the scheme check
 * compares. Each check throws KDBizException on a mismatch, which rejects the row. Resolved ids
 * are written back into the same sourceData map that the import goes on with.
 */
package kd.fi.ict.formplugin.imports;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.ict.business.bean.VerifySchemeEntry;
import kd.fi.ict.enums.VerifyType;
import kd.fi.ict.util.AccountServiceHelper;

/**
 * @description 导入核算
 */
public class IctImportAcctHandler extends AbstractBillPlugIn {
    private static final Log LOG = LogFactory.getLog(IctImportAcctHandler.class);
    public static final String FI_ICT_FORMPLUGIN = "fi-ict-formplugin";
    /**
     * The aliases here are the keys that reconciliationSchema reads with getLong and getString.
     * Each query row is one scheme entry, and values can repeat across rows, so they are gathered
     * into sets.
     */
    protected static final String selectFields = "accounttable.number acctableNumber," +
            "entryentity.account.id acctid," +
            "entryentity.e_accounttable.number eaccttableNumber," +
            "entryentity.interiorassgrp.id interId," +
            "entryentity.interiorassgrp.name interName," +
            "entryentity.commonassgrp.fbasedataid commonbasedata";

    /**
     *
     * @param beforeImportDataEventArgs 导入数据事件
     */
    @Override
    public void beforeImportData(BeforeImportDataEventArgs beforeImportDataEventArgs) {
        super.beforeImportData(beforeImportDataEventArgs);
        Map<String, Object> sourceData = beforeImportDataEventArgs.getSourceData();
        IctAccountImportInfo accInfo = new IctAccountImportInfo(sourceData);
        // Marks the info object as an account import; the cash flow handler sets CF instead before
        // running the same shared steps.
        accInfo.setVerifyType(VerifyType.ACCT);
        LOG.info("IctImportAcctHandler before is sourceData:{}", sourceData);
        //凭证类型
        IctImportUtil.setVoucherType(sourceData, accInfo);
        //会计期间
        IctImportUtil.setPeriodByBookeddate(sourceData, accInfo);
        //内部异常处理，对账方案、科目表、科目
        checkInsideException(accInfo, sourceData);
        //根据对账方案校验科目表、科目、核算维度
        reconciliationSchema(accInfo, sourceData);
        //初始化金额、本位币、币别
        IctImportUtil.setCurrencyAccAmt(sourceData, accInfo);
        //管理组织根据核算维度的组织维度进行统一
        IctImportUtil.setOporgByAssgrp(sourceData, accInfo);
        //导入的单据 来源系统为导入
        sourceData.put("sourcesys", "import");
        IctImportUtil.setVchIdAndVchEntryId(sourceData, "t_ict_relacctrecord");
        LOG.info("IctImportAcctHandler after is sourceData:{}", sourceData);
    }

    /**
     * 根据对账方案校验科目表与科目，并匹配对账方案的核算维度
     */
    private void reconciliationSchema(IctAccountImportInfo accInfo, Map<String, Object> sourceData) {
        // An unknown scheme number yields no rows, so both sets stay empty and the method ends in
        // the account table mismatch error at the bottom.
        DynamicObjectCollection schemaDs = QueryServiceHelper.query("ict_verifyscheme", selectFields,
                new QFilter("number", "=", accInfo.getSchemeNumber()).toArray());
        Set<Long> commonassgrpSet = new HashSet<>(schemaDs.size());
        Set<String> acctableNumbers = new HashSet<>(schemaDs.size());
        for (DynamicObject dyn : schemaDs) {
            commonassgrpSet.add(dyn.getLong("commonbasedata"));
            acctableNumbers.add(dyn.getString("eaccttableNumber"));
        }
        IctImportUtil.setCommonAssgrp(commonassgrpSet, accInfo, sourceData);
        // The imported account table is compared with the entry account tables (eaccttableNumber),
        // not with the scheme header's acctableNumber.
        if (acctableNumbers.contains(accInfo.getAccountTableNumber())) {
            Map<String, Map<String, String>> assgrpMap = accInfo.getAssgrpInfoMap();
            for (DynamicObject row : schemaDs) {
                VerifySchemeEntry verifySchemeEntry = new VerifySchemeEntry();
                verifySchemeEntry.setAccountId(row.getLong("acctid"));
                String interName = row.getString("interName");
                // Collects the ids under the scheme entry's account for the import org; the two
                // boolean flags are passed as they stand.
                Set<Long> childrenIds = AccountServiceHelper.getChildrenIdsByAcctNumber(
                        accInfo.getOrgId(), verifySchemeEntry.getAccountId(), true,false);
                LOG.info("reconciliationSchema childrenIds :" + childrenIds.toString());
                //匹配对账方案所在的核算维度
                if (childrenIds.contains(accInfo.getMasterId())) {
                    for (Map.Entry<String, Map<String, String>> entry : assgrpMap.entrySet()) {
                        if (entry.getKey().equals(interName)) {
                            accInfo.setInteriorassgrp(row.getLong("interId"));
                            accInfo.setAssgrpNumber(entry.getValue().get("number"));
                            return;
                        }
                    }
                    throw new KDBizException(ResManager.loadKDString("导入的所有核算维度与对账方案的核算维度不匹配。", "IctImportHandler_0", FI_ICT_FORMPLUGIN, new Object[0]));
                }
            }
            // Reached when no entry account covers the imported master id; the message carries the
            // number, id, master id and org id to help diagnosis.
            throw new KDBizException(String.format(ResManager.loadKDString("导入的科目编码【%1$s】,科目ID【%2$s】和科目masterId【%3$s】不是对账方案科目的明细科目，组织ID【%4$s】。",
                    "IctImportHandler_1", FI_ICT_FORMPLUGIN, new Object[0]), accInfo.getAccountNumber(), accInfo.getAccountId(), accInfo.getMasterId(), accInfo.getOrgId()));
        }
        // Reached when the imported account table is used by none of the scheme entries.
        throw new KDBizException(String.format(ResManager.loadKDString("导入的科目表【%s】与对账方案的科目表不匹配。", "IctImportHandler_2", FI_ICT_FORMPLUGIN, new Object[0]), accInfo.getAccountTableNumber()));
    }

    /**
     * Returns the id of the account that has this number in the given account table, is visible to
     * the org and is valid on enddate (startdate <= enddate <= the account's own enddate). It
     * returns null when nothing matches, and the caller turns that into an error.
     */
    private Long queryAccIdByNumber(Long orgId, Long accountTable, String number, Date enddate) {
        Long accId = null;
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("accounttable", "=", accountTable));
        QFilter qids = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId);
        filters.add(qids);
        filters.add(new QFilter("number", "=", number));
        filters.add(new QFilter("enddate", ">=", enddate));
        filters.add(new QFilter("startdate", "<=", enddate));
        DynamicObject dyn = BusinessDataServiceHelper.loadSingleFromCache("bd_accountview", "id",
                filters.toArray(new QFilter[0]));
        if (dyn != null) {
            accId = dyn.getLong("id");
        }
        return accId;
    }

    private void checkInsideException(IctAccountImportInfo accInfo, Map<String, Object> sourceData) {
        //核算方案编码内部异常处理
        IctImportUtil.checkReconScheme(accInfo);
        // The account table comes from the org's account book for the imported book type. It is
        // kept in ThreadCache under a key built from the org id and book type id, so later rows
        // with the same pair can reuse it.
        Long accounttableId = ThreadCache.get("IctImportAcctHandler-" + accInfo.getOrgId() + accInfo.getBookTypeId(), () -> {
            DynamicObject accountBookDyn = QueryServiceHelper.queryOne("gl_accountbook",
                    "accounttable,curperiod,isbizunit",
                    new QFilter[]{new QFilter("org", "=", accInfo.getOrgId()), new QFilter("bookstype", "=", accInfo.getBookTypeId())});
            // Only books flagged isbizunit are accepted; for any other book the row fails with the
            // org number in the message.
            if (!accountBookDyn.getBoolean("isbizunit")) {
                throw new KDBizException(ResManager.loadKDString("核算组织编码为：【%s】的核算组织不是实体组织。", "IctImportHandler_4", FI_ICT_FORMPLUGIN, accInfo.getOrgNumber()));
            } else {
                return accountBookDyn.getLong("accounttable");
            }
        });
        // 科目编码
        Long accId = queryAccIdByNumber(accInfo.getOrgId(), accounttableId, accInfo.getAccountNumber(),
                accInfo.getEnddate());
        if (null == accId) {
            throw new KDBizException(ResManager.loadKDString("科目编码为：【%s】填写不正确。", "IctImportHandler_5", FI_ICT_FORMPLUGIN, accInfo.getAccountNumber()));
        } else {
            accInfo.setAccountId(accId);
            // The master id is cached per account id in the same way; reconciliationSchema checks
            // it against the scheme account ids.
            Long masterId = ThreadCache.get("IctImportAcctHandler-" + accInfo.getAccountId(), () -> {
                DynamicObject dyn = BusinessDataServiceHelper.loadSingleFromCache("bd_accountview", "masterid",
                        new QFilter[]{new QFilter("id", "=", accInfo.getAccountId())});
                return dyn.getLong("masterid");
            });
            accInfo.setMasterId(masterId);
            // The resolved id is written into the nested account map of sourceData, which is cast
            // to a Map without a check.
            Map<String, Object> accountInfoMap = (Map<String, Object>) sourceData.get("account");
            accountInfoMap.put("id", accId);
            sourceData.put("account", accountInfoMap);
        }
    }

}
