/*
 * Backs the intercompany transaction parameter form. On new data it fills the account-book-type
 * multi-select from cached book types. It preselects the configured types, or else the primary
 * book type. Before any operation it blocks changing the crosscheck setting from a saved 3 to 1 or
 * 2. To decide this it takes the organization from the form's custom params and narrows to
 * sub-organizations with books and no parameters of their own. It then finds the earliest current
 * period among their books and throws, listing voucher numbers, when submitted vouchers in or
 * after that period are linked to reconciliation or cash-flow records.
 */
package kd.fi.ict.formplugin.sysparams;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.DebugTrace;
import kd.fi.ict.enums.AccountBooksNature;
import kd.fi.ict.util.ICTUtils;

public class IctParamPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(IctParamPlugin.class);

    /**
     * 新建数据后事件
     * @param e 事件参数
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 设置基础业务字段-账簿类型
        setAccountBooksType();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The operation key is not inspected, so the check runs before every operation on the
        // form, and a thrown exception leaves this event unhandled.
        validateCrosscheckChange();
    }

    /**
     * 集团内部交易往来对账设置修改校验：
     * 原值为三级对账、改为一级或二级对账时，若存在已产生内部交易对账数据、期间不早于账簿当前期间的已提交凭证，则不允许修改。
     * 范围：当前核算组织以及核算组织的所有下级组织
     */
    protected void validateCrosscheckChange() {
        // String.valueOf turns a null model value into the text "null", which matches neither
        // level, so the method exits early.
        String newValue = String.valueOf(getModel().getValue("crosscheck"));

        boolean hasLevel1 = "1".equals(newValue);
        boolean hasLevel2 = "2".equals(newValue);
        if (!hasLevel1 && !hasLevel2) {
            // 两级对账都未选
            return;
        }

        Long orgId = getOrgId();
        // The comparison is with the stored parameter for the organization, not the form's
        // previous value, so only a saved value of "3" leads on to the checks below.
        Object dbValue = ICTUtils.getSystemParam("crosscheck", orgId);
        if (!"3".equals(String.valueOf(dbValue))) {
            // 原值不是三级对账，无需校验
            return;
        }

        // 范围：当前核算组织及其下级组织中有账簿的组织，排除配置了独立参数的组织及其下级
        Set<Long> validateOrgIds = getValidateOrgIds(orgId);

        if (validateOrgIds.isEmpty()) {
            return;
        }

        DynamicObjectCollection accountBooks = getAccountBooks(validateOrgIds);
        if (accountBooks.isEmpty()) {
            return;
        }

        // 取账簿当前期间的最小值
        long minCurPeriodId = accountBooks.stream()
                .map(obj -> obj.getLong("curperiod.id"))
                .filter(id -> id != 0L)
                .mapToLong(Long::longValue)
                .min()
                .orElse(0L);

        // Books without a current period give 0 and are filtered out; for example current period
        // ids 0, 105 and 103 give 103, while all zeros give 0 and the change is allowed.
        if (minCurPeriodId == 0L) {
            return;
        }

        // 校验是否存在对应的内部交易账目数据的已提交的对账凭证
        List<String> voucherNos = findSubmittedVouchersWithIctData(validateOrgIds, minCurPeriodId);

        // Every matching voucher number is joined into the message with the enumeration comma; the
        // list is not capped.
        if (!voucherNos.isEmpty()) {
            String voucherNoStr = String.join("、", voucherNos);
            throw new KDBizException(String.format(ResManager.loadKDString("当前或下级组织，存在已产生下游内部交易对账数据的已提交凭证（凭证编号：%s），参数修改失败。", "IctParamPlugin_0", "fi-ict-formplugin", new Object[0]), voucherNoStr));
        }
    }

    /**
     * 获取组织信息
     */
    private Long getOrgId() {
        // Throws a business exception when the form was opened without an orgid custom parameter;
        // text that is not a number makes parseLong throw NumberFormatException.
        return Long.parseLong(Optional.ofNullable(getView().getFormShowParameter().getCustomParams().get("orgid"))
                .orElseThrow(()-> new KDBizException(ResManager.loadKDString("组织信息不存在。", "IctParamPlugin_1", "fi-ict-formplugin", new Object[0]))).toString());
    }

    /***
     * 获取待校验的组织集合（核算组织及其下级中有账簿的组织，排除配置了独立参数的组织及其下级）
     * @param orgId 核算组织
     * @return 待校验的组织ID集合
     */
    private Set<Long> getValidateOrgIds(Long orgId) {
        // Only organizations returned here that also appear as the org of a gl_accountbook row
        // flagged isbizunit become candidates.
        Set<Long> allSubOrgIds = ICTUtils.getChildOrgId(orgId, true);

        QFilter orgFilter = new QFilter("org", "in", allSubOrgIds);
        QFilter isBizUnitFilter = new QFilter("isbizunit", "=", true);
        DynamicObjectCollection bookOrgs = QueryServiceHelper.query("gl_accountbook", "org", new QFilter[]{orgFilter, isBizUnitFilter});
        Set<Long> entityBookOrgIds = new HashSet<>();
        for (DynamicObject obj : bookOrgs) {
            entityBookOrgIds.add(obj.getLong("org"));
        }

        if (entityBookOrgIds.isEmpty()) {
            return entityBookOrgIds;
        }

        // 去掉配置了独立参数的组织及其下级
        // Every organization under the edited one is looked up, also one without a book, since its
        // independent parameters cover the organizations with books below it.
        Set<Long> checkOrgIds = new HashSet<>(allSubOrgIds);
        // The organization being edited is left out of the independent-parameter lookup, so its
        // own parameter record cannot remove it; it stays in the result whenever it has a book.
        checkOrgIds.remove(orgId);

        Set<Long> personalizedOrgIds = getPersonalizedOrgIds(checkOrgIds);
        if (!personalizedOrgIds.isEmpty()) {
            Set<Long> allPersonalizedAndSubOrgIds = new HashSet<>(personalizedOrgIds);
            for (Long persOrgId : personalizedOrgIds) {
                allPersonalizedAndSubOrgIds.addAll(ICTUtils.getChildOrgId(persOrgId, true));
            }
            // Example: candidates {A, B, C}, where B has independent parameters and C lies under
            // B, reduce to {A}, because B and its whole subtree are removed.
            entityBookOrgIds.removeAll(allPersonalizedAndSubOrgIds);
        }

        return entityBookOrgIds;
    }

    /**
     * 获取配置了独立参数的组织集合
     */
    private Set<Long> getPersonalizedOrgIds(Set<Long> orgIds) {
        Set<Long> result = new HashSet<>();

        // An empty set would produce an empty IN list, so the method returns before any SQL is
        // built.
        if (orgIds == null || orgIds.isEmpty()) {
            return result;
        }

        // Picks organizations holding a parameter record for an enabled ict_param console entry
        // with view type '10'; the ids are written into the statement text by buildInClause.
        String sql = "SELECT DISTINCT FORGID FROM t_bas_sysparameter " +
                "WHERE FPARAMID IN (SELECT FID FROM t_bas_sysparaconsole WHERE FFORMID = 'ict_param' AND FENABLED='1') " +
                "AND FVIEWTYPEID= '10' AND FORGID IN " + buildInClause(orgIds);

        // Try-with-resources closes the DataSet even when reading a row fails.
        try (DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.of("sys"), sql)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long id = row.getLong("FORGID");
                if (id != null) {
                    result.add(id);
                }
            }
        }

        return result;
    }

    private String buildInClause(Set<Long> ids) {
        // Example: ids {5, 9} yield "(5,9)"; the order follows the set's iteration order.
        StringBuilder sb = new StringBuilder("(");
        boolean first = true;
        for (Long id : ids) {
            if (!first) sb.append(",");
            sb.append(id);
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 查询账簿信息
     * @param orgIds 核算组织id集合
     * @return gl_accountbook 账簿信息（id, org, curperiod.id）
     */
    private DynamicObjectCollection getAccountBooks(Set<Long> orgIds) {
        // Unlike getValidateOrgIds, this query has no business-unit filter, so every book of the
        // given organizations contributes its current period.
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        return QueryServiceHelper.query(
                "gl_accountbook",
                "id,org,curperiod.id",
                new QFilter[]{orgFilter});
    }

    /**
     * 查询已提交的对账凭证
     * @param orgIds 查询的核算组织集合
     * @param minCurPeriodId 账簿当前期间的最小ID，只查询不早于该期间的凭证
     * @return 已提交的对账凭证编号集合
     */
    private List<String> findSubmittedVouchersWithIctData(Set<Long> orgIds, long minCurPeriodId) {
        // Reconciliation and cash-flow records are read for the organizations without any period
        // limit; the period limit applies only in the voucher query below.
        Set<Long> voucherIdsWithAcctData = new HashSet<>();
        QFilter orgF = new QFilter("org", "in", orgIds);
        // 1. 原始数据获取：查询对账明细
        try (DataSet ds = QueryServiceHelper.queryDataSet(IctParamPlugin.class.getName(), "ict_relacctrecord", "voucherid", new QFilter[]{orgF}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                voucherIdsWithAcctData.add(row.getLong("voucherid"));
            }
        }

        // 2. 原始数据获取：查询现金流量数据
        Set<Long> voucherIdsWithCfData = new HashSet<>();
        try (DataSet cfDs = QueryServiceHelper.queryDataSet(IctParamPlugin.class.getName(), "ict_relcfrecord", "voucherid", new QFilter[]{orgF}, null)) {
            while (cfDs.hasNext()) {
                Row row = cfDs.next();
                voucherIdsWithCfData.add(row.getLong("voucherid"));
            }
        }

        // 3. 合并两个集合（去重）
        Set<Long> ictVoucherIds = new HashSet<>(voucherIdsWithAcctData);
        ictVoucherIds.addAll(voucherIdsWithCfData);

        if (ictVoucherIds.isEmpty()) {
            return new ArrayList<>();
        }

        // 4. 转换为 List 以便进行批量处理
        List<Long> voucherIdList = new ArrayList<>(ictVoucherIds);

        // Voucher ids are queried in chunks of 2000 to bound each IN filter; for example, 4500 ids
        // give batches 0–1999, 2000–3999 and 4000–4499.
        int batchSize = 2000;
        List<String> voucherNos = new ArrayList<>();

        // 5. 批量查询凭证信息
        for (int i = 0; i < voucherIdList.size(); i += batchSize) {
            List<Long> batch = voucherIdList.subList(i, Math.min(i + batchSize, voucherIdList.size()));

            // A voucher counts only if its status is B and its period id is numerically at least
            // minCurPeriodId; numbers from all batches accumulate into one list.
            DynamicObjectCollection vouchers = QueryServiceHelper.query(
                    "gl_voucher",
                    "billno",
                    new QFilter[]{
                            new QFilter("id", "in", batch),
                            new QFilter("billstatus", "=", "B"), // 已提交
                            new QFilter("period", ">=", minCurPeriodId) // 账簿当前期间之后的期间（含当前期间）
                    }
            );

            for (DynamicObject vch : vouchers) {
                voucherNos.add(vch.getString("billno"));
            }
        }

        return voucherNos;
    }

    /**
     * 设置账簿类型集合
     */
    protected void setAccountBooksType() {
        MulComboEdit mulComboEdit = getControl("acctbookstype");
        // A null filter loads every account book type from the cache, keyed by id; each one
        // becomes a combo item whose value is its id as a string.
        Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache(
            "bd_accountbookstype",
            String.join(",", "id",
                "name", "accounttype"), null);
        DebugTrace.action(() -> logger.info("IctParamPlugin.setAccountBooksType: loadFromCache:{}", loadFromCache));
        ComboItem defaultComboItem = null;
        List<ComboItem> comboItems = new ArrayList<>(loadFromCache.size());
        for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
            ComboItem comboItem =
                new ComboItem(new LocaleString(entry.getValue().getString("name")),
                    entry.getValue().getString("id"));
            comboItems.add(comboItem);
            // 主账簿作为默认选项
            if (Objects.equals(entry.getValue().get("accounttype"),
                AccountBooksNature.PRIMARY.getCode())) {
                // If several types have the primary nature, the last one iterated becomes the
                // default.
                defaultComboItem = comboItem;
            }
        }
        mulComboEdit.setComboItems(comboItems);
        // Configured type ids take precedence over the primary default and are stored as one
        // comma-joined string, e.g. [1, 2] becomes "1,2"; with neither, the field is left unset.
        List<Long> bookTypeIds = ICTUtils.getAcctBooksTypesByConfig();
        if (Objects.nonNull(bookTypeIds) && !bookTypeIds.isEmpty()) {
            this.getModel().setValue("acctbookstype",
                    bookTypeIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        } else if (Objects.nonNull(defaultComboItem)) {
            this.getModel().setValue("acctbookstype", defaultComboItem.getValue());
        }
    }
}
