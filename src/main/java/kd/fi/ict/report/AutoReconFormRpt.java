/*
 * Drives the intercompany auto-reconciliation report form. It limits the filter pickers for own
 * organization, opposite organization, period type, period, book type and reconciliation scheme to
 * valid choices, fills defaults when the form is created, and checks the filter before each query.
 * The reconcile and no-difference operations are always cancelled in beforeDoOperation. Instead,
 * the selected report rows are turned by selectRowFieldJoin into comma-joined keys, which a
 * progress form processes. When that form closes, closedCallBack merges its per-item results into
 * one operation result and refreshes the report; the same row keys also drive forced share-lock
 * release and the single-row detail export.
 */
package kd.fi.ict.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.ext.fi.lock.ShareLockService;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.business.cancelcheck.bean.OperatorLockKey;
import kd.fi.ict.business.handle.ProgressResult;
import kd.fi.ict.business.handle.impl.AutoReconHandleIProgress;
import kd.fi.ict.business.handle.impl.NoDiffAuditHandleIProgress;
import kd.fi.ict.business.utils.AccountBooksTypes;
import kd.fi.ict.constant.GLField;
import kd.fi.ict.enums.CheckStatus;
import kd.fi.ict.enums.TransactionType;
import kd.fi.ict.lock.LockKey;
import kd.fi.ict.util.ICTUtils;
import kd.fi.ict.util.ListFilterUtils;
import kd.fi.ict.util.PermissonType;

/**
 * <p>自动对账动态表单插件</p>
 *
 */
public class AutoReconFormRpt extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    /**
     * 对账方案字段Key
     */
    private static final String RECONSCHEME             = "reconscheme";
    /** 对账期间 */
    private static final String             PERIOD             = "period";
    /** 自动对账操作Key */
    private static final String             OPERKEY_AUTORECON  = "autoreconciliation";
    /**
     * Operation key for exporting the unreconciled detail of exactly one selected row;
     * beforeDoOperation checks it and afterDoOperation handles it.
     */
    private static final String             ASYNC_EXPORT_DETAIL = "asyncexportdetail";
    /** 本方组织字段key */
    private static final String OWNORG_ID = "ownorg_id";
    /** 账簿类型字段key */
    private static final String BOOKTYPE = "booktype";
    /** 对方组织字段Key */
    private static final String OPPORG_ID = "opporg_id";
    /** 币别字段Key */
    private static final String CURRENCY_ID = "currency_id";
    /** 对账方案 */
    private static final String SCHEME = "scheme";
    /** 业务类型 */
    private static final String TRANSACTIONTYPE = "transactiontype";
    /**
     * Operation key for no-difference reconciliation; like OPERKEY_AUTORECON it is always
     * cancelled in beforeDoOperation and run through a progress form instead.
     */
    private static final String OPERKEY_NODIFFAUDIT = "nodiffaudit";

    @Override
    public void initialize() {
        super.initialize();
        IFormView view = this.getView();
        // Registers AutoReconciliationFormRptCheckCross on the same view, so its handlers receive
        // this form's events alongside this plugin.
        view.addPlugin(new AutoReconciliationFormRptCheckCross());
        setShortCuts();
    }

    /**
     * Sends the client one setShortCuts action whose payload wraps the item array in another
     * array, so the client receives [[{type: keyUp, shortCuts: shift+m}]].
     */
    private void setShortCuts() {
        JSONArray arrayItem = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("type", "keyUp");
        item.put("shortCuts", "shift+m");
        arrayItem.add(item);
        IFormView formView = this.getView();
        IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
        JSONArray action = new JSONArray();
        action.add(arrayItem);
        clientViewProxy.addAction("setShortCuts", action);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String key = e.getEventArgs();
        // Only a custom event whose argument equals this exact string reveals the releaselock
        // toolbar item, which afterCreateNewData hides; any other custom event leaves it hidden.
        if ("[16,77]".equals(key)) {
            this.getView().setVisible(true, "releaselock");
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Only the releaselock item is handled here; every other toolbar click is left to the base
        // class.
        if ("releaselock".equals(itemKey)) {
            this.releaseShareLock();
        }
    }

    /**
     * Force-releases the share lock on the reconciliation object of one selected row. The row is
     * turned into the seven-part key from selectRowFieldJoin, and the lock key is rebuilt from the
     * organization, book type, opposite organization, currency and scheme parts, with the lock
     * family chosen from the transaction type.
     */
    private void releaseShareLock() {
        DynamicObjectCollection selectRowData = this.getSelectRowData();
        // Any selection other than exactly one row stops here with a tip, including select-all
        // over several rows.
        if (selectRowData.size() != 1) {
            getView().showTipNotification(ResManager.loadKDString("请至少选择一行数据，再进行操作。",
                    "AutoReconFormRpt_6", "fi-ict-formplugin", new Object[0]));
            return;
        }
        List<String> reconKeys = selectRowFieldJoin(selectRowData);
        for (String reconKey : reconKeys) {
            // Positions follow selectRowFieldJoin: 0 own org, 1 opposite org, 2 scheme, 3
            // currency, 4 transaction type, 5 period, 6 book type; the period at 5 is not part of
            // the lock key.
            String[] reconStr = reconKey.split(",");
            String orgId = reconStr[0];
            String oppOrgId = reconStr[1];
            String schemeId = reconStr[2];
            String currencyId = reconStr[3];
            String transactionType = reconStr[4];
            String bookTypeId = reconStr[6];
            // 操作对象锁
            OperatorLockKey opLockKey = new OperatorLockKey(
                    LockKey.getLockKeyByTransactionType(transactionType),
                    Long.valueOf(orgId), Long.parseLong(bookTypeId),
                    Long.valueOf(oppOrgId), Long.valueOf(currencyId),
                    Long.valueOf(schemeId));

            // 强制释放该对象的共享锁
            ShareLockService.create().forceRelease(opLockKey.getLockKey());
            this.getView().showSuccessNotification(ResManager.loadKDString("操作完成。",
                    "AutoReconFormRpt_5", "fi-ict-formplugin", new Object[0]));
        }

    }

    @Override
    public void registerListener(EventObject e) {
        // The org field ends up with two picker listeners: the permission filter and the exclusion
        // of chosen opposite organizations. reconscheme also gets two: organization scope from
        // f7ReconschemeListener and the enable/book-type rule in beforeF7Select.
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"toolbarap"});
        // The own-organization picker is limited to organizations the user may view for this
        // entity; TRUE is passed as the isIncludeUnit flag of that lookup.
        this.orgAddBeforeF7SelectListener("org", Boolean.TRUE);
        this.periodTypeAddBeforeF7SelectListener();
        this.periodAddBeforeF7SelectListener();
        this.f7ReconschemeListener();
        // 本方组织过滤规则
        BasedataEdit thisOrgEdit = this.getView().getControl("org");
        // Runs each time the own-organization picker opens, so it reflects the opposite
        // organizations chosen at that moment.
        thisOrgEdit.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> filters = param.getListFilterParameter().getQFilters();
            // The picker may arrive without a filter list; one is created and attached so the
            // filter added below is actually applied.
            if (null == filters) {
                filters = new ArrayList<QFilter>(1);
                param.getListFilterParameter().setQFilters(filters);
            }
            // 对方组织与本方组织互斥
            DynamicObjectCollection orgCol = (DynamicObjectCollection) this.getModel().getValue("oporg");
            // oporg is a multi-select field: each entry holds the chosen organization under
            // fbasedataid.
            List<Long> org = orgCol.parallelStream()
                    .map(o -> o.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
            Set<Long> childOrgId = ICTUtils.getChildOrgId(new HashSet<>(org), true);
            // Removes from the own side every organization that getChildOrgId returns for the
            // chosen opposite organizations, so no organization can sit on both sides.
            filters.add(new QFilter("id", "not in", childOrgId));

        });

        // 对方组织过滤规则
        BasedataEdit opOrgEdit = this.getView().getControl("oporg");
        // Offers as opposite organizations only those appearing, on either side, in account or
        // cash-flow relation records that are unchecked or partly checked and that involve the
        // chosen own organizations. Example: a record with org A and oporg B, with A chosen, makes
        // both A and B selectable.
        opOrgEdit.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> filters = param.getListFilterParameter().getQFilters();
            if (null == filters) {
                filters = new ArrayList<QFilter>(1);
                param.getListFilterParameter().setQFilters(filters);
            }
            // 取已选本方组织
            DynamicObjectCollection orgCol = (DynamicObjectCollection) this.getModel().getValue("org");
            List<Long> org = orgCol.parallelStream()
                    .map(o -> o.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
            // 本方组织及其下级组织
            Set<Long> childOrgId = ICTUtils.getChildOrgId(new HashSet<>(org), true);
            // A record matches whether the own organization sits in its org column or its oporg
            // column, since either side of a pair may be the one selected.
            QFilter filterOrg = new QFilter("org", "in", childOrgId).or(new QFilter("oporg", "in", childOrgId));
            // 查询存在未勾稽或部分勾稽记录的组织
            QFilter filterStatus = new QFilter("status", "in"
                    , new String[]{CheckStatus.NONE.getValue(), CheckStatus.PART_CHECK.getValue()});
            // Both record entities are read with the same two columns and the same filters, so
            // their data sets can be unioned.
            DataSet oppOrgAccSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".queryORecordSet",
                    "ict_relacctrecord", "org,oporg", new QFilter[]{filterStatus, filterOrg}, null).distinct();
            DataSet oppOrgCFSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".queryORecordSet",
                    "ict_relcfrecord", "org,oporg", new QFilter[]{filterStatus, filterOrg}, null).distinct();
            // Union and then groupBy on both columns collapse repeated pairs; only pair identities
            // are needed, not record counts.
            DataSet oppOrgList = oppOrgAccSet
                    .union(oppOrgCFSet)
                    .distinct()
                    .groupBy(new String[]{"org", "oporg"}).finish().distinct();
            // Both members of each pair are allowed, so the chosen own organizations themselves
            // stay selectable here.
            Set<Long> orglist = new HashSet<>(5);
            for (Row row : oppOrgList) {
                orglist.add(row.getLong("org"));
                orglist.add(row.getLong("oporg"));
            }
            oppOrgList.close();
            oppOrgCFSet.close();
            oppOrgAccSet.close();
            filters.add(new QFilter("id", "in", orglist));
        });

        // The book type and reconscheme pickers are both handled by this class's beforeF7Select,
        // which tells them apart by control key.
        BasedataEdit bookType = this.getView().getControl(BOOKTYPE);
        bookType.addBeforeF7SelectListener(this);

        BasedataEdit reconScheme = this.getView().getControl(RECONSCHEME);
        reconScheme.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        BasedataEdit baseData = (BasedataEdit) evt.getSource();
        ListShowParameter f7List = (ListShowParameter) evt.getFormShowParameter();
        if (BOOKTYPE.equals(baseData.getKey())) {
            // Book types are limited to the ids ICTUtils returns from configuration, or its
            // default.
            QFilter filter = new QFilter("id", QCP.in, ICTUtils.getAcctBooksTypesOrDefaultByConfig());
            f7List.getListFilterParameter().getQFilters().add(filter);
        }
        // The scheme picker's filter list keeps the org scope that f7ReconschemeListener added. It
        // gets a filter on enabled schemes and, when a book type is set, a match on the scheme's book type; with no
        // book type, every enabled scheme is offered.
        if (RECONSCHEME.equals(baseData.getKey())) {
            // 对方案进行过滤
            List<QFilter> qFilters = new ArrayList<>(2);
            // 启用状态
            qFilters.add(new QFilter("enable", QCP.equals, "1"));
            Long bookTypeId = (Long) this.getModel().getValue(BOOKTYPE + "_id");
            if (Objects.nonNull(bookTypeId)) {
                qFilters.add(new QFilter("booktype.id", QCP.in, bookTypeId));
            }
            f7List.getListFilterParameter().getQFilters().addAll(qFilters);
        }
    }

    @Override
    public void afterSetModelValue(DynamicObject scheme) {
        // Runs after the base class applies the given scheme object to the model. It fills the
        // book type from the main book type when the scheme has none, and then re-applies the
        // scheme's reconscheme value.
        super.afterSetModelValue(scheme);
        // 账簿类型
        if (Objects.isNull(scheme.get(BOOKTYPE))) {
            DynamicObject mainBookType = AccSysUtil.getMainBookType();
            if (Objects.nonNull(mainBookType)) {
                this.getModel().setValue(BOOKTYPE, mainBookType.getLong("id"));
            }
        }
        if (Objects.nonNull(scheme.get(RECONSCHEME))) {
            // Set after the book type because a booktype change clears reconscheme in
            // propertyChanged; in the reverse order the scheme's value would be lost.
            this.getModel().setValue(RECONSCHEME, scheme.get(RECONSCHEME));
        }

    }

    /**
     * 组织字段挂载有权限组织过滤规则
     * @param org 组织字段Key
     * @param isIncludeUnit 传给有权限组织查询的包含标识
     */
    private void orgAddBeforeF7SelectListener(String org, Boolean isIncludeUnit) {
        BasedataEdit orgEdit = this.getControl(org);
        // The permitted organization list is fetched every time the picker opens, and the picker's
        // existing filter list must be non-null for the add below.
        orgEdit.addBeforeF7SelectListener(evt -> {
            List<Long> orgList = AccSysUtil.getAcctOrgPkList(
                    this.getView().getEntityId(), isIncludeUnit,
                    PermissonType.VIEW);
            ListShowParameter listShow = (ListShowParameter) evt.getFormShowParameter();
            (listShow.getListFilterParameter().getQFilters()).add(new QFilter("id", QCP.in, orgList));
        });
    }

    /**
     * <p>期间类型过滤</p>
     */
    private void periodTypeAddBeforeF7SelectListener() {
        // 期间类型根据 组织、账簿类型 过滤
        BasedataEdit periodTypeEdit = this.getControl("periodtype");
        // Period types are limited to those AccSysUtil returns for the chosen own organizations
        // and the current book type; with no organization chosen, the empty set is still used as
        // the filter.
        periodTypeEdit.addBeforeF7SelectListener(evt -> {
            ListShowParameter listShow = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = listShow.getListFilterParameter().getQFilters();
            // 取组织对应的期间类型
            Set<Long> periodTypeByOrgs = new HashSet<>(0);
            DynamicObjectCollection orgCol = (DynamicObjectCollection) this.getModel().getValue("org");
            if (Objects.nonNull(orgCol) && orgCol.size() > 0) {
                Set<Long> orgIds = orgCol.stream().map(o -> o.getDynamicObject("fbasedataid").getLong("id"))
                        .collect(Collectors.toSet());
                // Only the single book type currently in the model is passed to the lookup.
                Set<Long> bookTypeId = Sets.newHashSet((Long) this.getModel().getValue(GLField.id_(BOOKTYPE)));
                periodTypeByOrgs = AccSysUtil.getPeriodTypeByOrgIdAndBookType(orgIds, bookTypeId);
            }
            qFilters.add(new QFilter("id", QCP.in, periodTypeByOrgs));
        });
    }

    /**
     * 对账期间过滤
     */
    private void periodAddBeforeF7SelectListener() {
        BasedataEdit period = this.getControl(PERIOD);
        // Periods are limited to the current period type, falling back to id 0 when no period type
        // is chosen.
        period.addBeforeF7SelectListener(evt -> {
            // 取期间类型
            DynamicObject periodType = (DynamicObject) this.getModel().getValue("periodtype");
            Long pkValue = Optional.ofNullable(periodType).map(v -> v.getLong("id")).orElse(0L);
            ListShowParameter listShow = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = listShow.getListFilterParameter().getQFilters();
            qFilters.add(new QFilter("periodtype", "=", pkValue));
            // 回显选择值
            DynamicObject periodObj = (DynamicObject) this.getModel().getValue(PERIOD);
            if (periodObj != null) {
                // Preselects the currently chosen period so the picker opens on it.
                listShow.setSelectedRow(periodObj.getPkValue());
            }
        });
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Keeps dependent filters consistent. An org or booktype change resets the period type
        // through ListFilterUtils, and a periodtype change clears the period. A booktype change
        // also clears reconscheme, because beforeF7Select filters schemes by book type.
        String key = e.getProperty().getName();
        switch (key) {
            case "org":
                // 重置期间类型
                ListFilterUtils.setPeriodTypeDefaultValue(this.getView(), "org");
                break;
            case "periodtype":
                this.getModel().setValue(PERIOD, null);
                break;
            case BOOKTYPE:
                ListFilterUtils.setPeriodTypeDefaultValue(this.getView(), "org");
                this.getModel().setValue(RECONSCHEME, null);
                break;
            default:
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // Picks the default own organization: the login organization when it is among the
        // permitted ones, otherwise the first permitted one. Example: permitted [11, 12] with
        // login org 30 gives 11. This lookup passes false as the include flag, unlike the TRUE
        // used by the org picker.
        List<Long> orgList = AccSysUtil.getAcctOrgPkList(this.getView().getEntityId(), false,
                PermissonType.VIEW);
        if (orgList.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("没有有权限的组织，请先分配权限。",
                    "AutoReconciliationFormRpt_0", "fi-ict-formplugin", new Object[0]));
        } else {
            long defId = RequestContext.get().getOrgId();
            if (!orgList.contains(defId)) {
                defId = orgList.get(0);
            }
            // org is multi-select, so the single id is wrapped in an array. The book type must be
            // set before the period type, because setPeriodTypeDefValue reads the book type back
            // from the model.
            this.getModel().setValue("org", new Long[]{defId});
            // 账簿类型默认值
            setBookTypeDefValue();
            // 期间类型默认值
            setPeriodTypeDefValue(defId);
        }
        // releaselock starts hidden whether or not an organization was found; only customEvent
        // shows it.
        this.getView().setVisible(false, "releaselock");
    }

    /**
     * 账簿类型默认值
     */
    private void setBookTypeDefValue() {
        // The default is the value of AccountBooksTypes' default combo item.
        this.getModel().setValue(BOOKTYPE, AccountBooksTypes.getDefaultComboItem().getValue());
    }

    /**
     * 期间类型默认值（组织ID与账簿类型对应的期间类型）
     * @param defId 组织ID
     */
    private void setPeriodTypeDefValue(long defId) {
        Long bookTypeId = (Long) this.getModel().getValue(GLField.id_(BOOKTYPE));
        // Without a book type, no default period type is set.
        if (Objects.nonNull(bookTypeId)) {
            Set<Long> periodTypeByOrgs = AccSysUtil
                    .getPeriodTypeByOrgIdAndBookType(Sets.newHashSet(defId), Sets.newHashSet(bookTypeId));
            // When several period types qualify, the iteration order of the returned set decides
            // which one is used.
            if (Objects.nonNull(periodTypeByOrgs) && periodTypeByOrgs.size() > 0) {
                // 默认取第一个期间类型
                this.getModel().setValue("periodtype", periodTypeByOrgs.iterator().next());
            }
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // Checks, in order: own organization, period type, period, reconscheme, no mixing of
        // scheme kinds, and finally that all books of the own and opposite organizations share one
        // period type. The first failure shows a tip and blocks the query; opposite organizations
        // are optional.
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObjectCollection org = filterInfo.getDynamicObjectCollection("org");
        // 核算组织判断
        if (null == org || org.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择核算组织。",
                    "AutoReconciliationFormRpt_1", "fi-ict-formplugin", new Object[0]));
            return false;
        }
        // 期间类型
        if (filterInfo.getLong("periodtype") == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择期间类型。",
                    "AutoReconciliationFormRpt_4", "fi-ict-formplugin", new Object[0]));
            return false;
        }
        // 对账期间
        if (filterInfo.getLong(PERIOD) == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择对账期间。",
                    "AutoReconciliationFormRpt_3", "fi-ict-formplugin", new Object[0]));
            return false;
        }
        DynamicObjectCollection oporg = filterInfo.getDynamicObjectCollection("oporg");
        if (null == oporg || oporg.isEmpty()) {
            // An empty collection replaces null so the id loop below needs no null check.
            oporg = new DynamicObjectCollection();
        }
        DynamicObjectCollection reconscheme = filterInfo.getDynamicObjectCollection(RECONSCHEME);
        if (reconscheme == null || reconscheme.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择对账方案。",
                    "AutoReconciliationFormRpt_5", "fi-ict-formplugin", new Object[0]));
            return false;
        }
        //查询条件增加 「对账方案」的校验：现金流量 和 科目 的对账方案 不能同时进行 报表对账
        boolean checkScheme = checkScheme(reconscheme);
        if (checkScheme) {
            this.getView().showTipNotification(ResManager.loadKDString("对账方案包含科目和现金流量两种不同类型，请重新选择。",
                    "AutoReconciliationFormRpt_7", "fi-ict-formplugin", new Object[0]));
            return false;
        }
        // 账簿类型
        long bookTypeId = AccSysUtil.getMainBookType().getLong("id");
        List<Long> orgIds = new ArrayList<Long>(org.size() + oporg.size());
        for (DynamicObject obj : org) {
            orgIds.add(obj.getLong("id"));
        }
        for (DynamicObject obj : oporg) {
            orgIds.add(obj.getLong("id"));
        }
        QFilter fbt = new QFilter("bookstype", "=", bookTypeId);
        // Organization ids are queried in batches through BatchProcessUtil, and the batch results
        // are combined into one collection of books.
        DynamicObjectCollection books = BatchProcessUtil.batchQueryDynColl(orgIds, (batchData) -> {
            QFilter forgIds = new QFilter("org", "in", batchData);
            return QueryServiceHelper.query("gl_accountbook",
                    "id,periodtype,basecurrency", new QFilter[]{fbt, forgIds});
        });
        // 去重后多于一个，说明期间类型不一致，给出提示
        Set<Long> periodTypeIds = new HashSet<>(5);
        for (DynamicObject book : books) {
            periodTypeIds.add(book.getLong("periodtype"));
        }
        // Example: own-organization books on period type 5 and opposite-organization books on 6
        // give {5, 6}, size 2, so the query is refused. Organizations without a matching book add
        // nothing to the set.
        if (periodTypeIds.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("对方组织和本方组织的期间类型不一致，不允许对账。",
                    "AutoReconciliationFormRpt_6", "fi-ict-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    private boolean checkScheme(DynamicObjectCollection reconscheme) {
        // Returns true when the chosen schemes mix cash-flow and other transaction types; every
        // non-cash-flow type counts as account. Example: one cash-flow scheme and one other scheme
        // put both markers in the set, size 2, so the result is true. A single kind, or an empty
        // collection, gives false.
        HashSet<String> schemeTypes = new HashSet<>();
        for (DynamicObject scheme : reconscheme) {
            String type = scheme.getString(TRANSACTIONTYPE);
            if (TransactionType.CASH_FLOW.getTransactionType().equals(type)) {
                // 现金流量
                schemeTypes.add("2");
            } else {
                // 科目
                schemeTypes.add("1");
            }
        }
        if (schemeTypes.size() > 1) {
            // 科目 和 现金流量两种方案同时存在
            return true;
        }
        return false;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        // asyncExportDetail puts the exportexcel flag on the shared query parameter; dropping it
        // after the base call keeps a later ordinary query from carrying it.
        super.beforeQuery(queryParam);
        //针对导出的功能，将exportexcel属性在查询之前移除，保证导出的报表效果和页面上显示的效果一致
        queryParam.getCustomParam().remove("exportexcel");

        // 默认全选，确保进行全勾稽
        ReportList control = this.getView().getControl("reportlistap");
        // Selecting all rows after each query makes getSelectRowData and the operation checks
        // treat the whole report as chosen until the user changes the selection.
        control.setSelectedAll(Boolean.TRUE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        ReportList control = this.getView().getControl("reportlistap");
        // Both reconcile operations are always cancelled. When rows are available,
        // beforeDoOperationParam opens a progress form that does the work, so the standard
        // operation pipeline does not run them.
        switch (operateKey) {
            case OPERKEY_AUTORECON:
                // 不是全选状态，且单据未选择，则提示用户填写内容
                if (!control.getEntryState().isSelectAllRows()) {
                    int[] selectRows = control.getEntryState().getSelectedRows();
                    if (selectRows.length <= 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("请至少选择一行数据，再执行“自动勾稽”。",
                                "AutoReconFormRpt_3", "fi-ict-formplugin", new Object[0]));
                        args.setCancel(true);
                        // break leaves the switch with the operation cancelled, so no progress
                        // form opens.
                        break;
                    }
                }
                this.beforeDoOperationParam(operate);
                args.setCancel(true);
                break;
            case OPERKEY_NODIFFAUDIT:
                // 不是全选状态，且单据未选择，则提示用户填写内容
                if (!control.getEntryState().isSelectAllRows()) {
                    int[] selectRows = control.getEntryState().getSelectedRows();
                    if (selectRows.length <= 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("请选择至少一行数据进行无差异勾稽。",
                                "AutoReconFormRpt_4", "fi-ict-formplugin", new Object[0]));
                        args.setCancel(true);
                        break;
                    }
                }
                this.beforeDoOperationParam(operate);
                args.setCancel(true);
                break;
            case ASYNC_EXPORT_DETAIL:
                //异步导出
                int[] selectRows = control.getEntryState().getSelectedRows();
                if (selectRows.length != 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据再执行“导出”。",
                            "AutoReconFormRpt_7", "fi-ict-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        switch (operateKey) {
            // Reports the outcome and refreshes the report whether the operation succeeded or not.
            case OPERKEY_AUTORECON:
                // 操作成功
                if (opResult.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("自动对账完成。",
                            "AutoReconFormRpt_1", "fi-ict-formplugin", new Object[0]));
                } else {
                    this.getView().showErrorNotification(opResult.getMessage());
                }
                // 操作完成后刷新表单
                this.getView().invokeOperation("refresh");
                break;
            // Reached only when beforeDoOperation did not cancel the export.
            case ASYNC_EXPORT_DETAIL:
                //异步导出未对账明细
                asyncExportDetail(operate);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the ict_reportexportall modal with the current query parameter serialized as Base64,
     * flagged for export and carrying the selected row. The record entity is chosen from the first
     * scheme's transaction type: cash-flow item types export from ict_relcfrecord, all others from
     * ict_relacctrecord. verifyQuery's rule against mixed kinds keeps the first scheme
     * representative.
     */
    protected void asyncExportDetail(FormOperate operate) {
        // 当前选择行
        DynamicObjectCollection rowData = this.getSelectRowData();
        //导出数据
        ReportQueryParam queryParam = getQueryParam();
        Map<String, Object> customParam = queryParam.getCustomParam();
        customParam.put("exportexcel", "true");
        // Only the first row is passed; beforeDoOperation has already ensured that exactly one row
        // is selected.
        customParam.put("selectrowdata", rowData.get(0));
        DynamicObjectCollection schemeDyn = (DynamicObjectCollection)this.getModel().getValue(RECONSCHEME);
        // With no scheme chosen, nothing is opened, although the export flags are already on the
        // query parameter.
        if (CollectionUtils.isEmpty(schemeDyn)){
            this.getView().showSuccessNotification(ResManager.loadKDString("“对账方案”不能为空。",
                "AutoReconFormRpt_8", "fi-ict-formplugin", new Object[0]));
            return;
        }
        boolean cfItemTransactionType = TransactionType
            .isCfItemTransactionType(((DynamicObject) schemeDyn.get(0).get("fbasedataid")).getString(TRANSACTIONTYPE));
        String entityNumber = cfItemTransactionType ? "ict_relcfrecord" : "ict_relacctrecord";
        customParam.put("entitynumber", entityNumber);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ict_reportexportall");
        showParameter.setCaption(operate.getOperateName().getLocaleValue());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // entitynumber here is this report's entity id, which is separate from the record entity
        // placed in the query's custom parameters.
        showParameter.getCustomParams().put("entitynumber", this.getView().getEntityId());
        showParameter.getCustomParams().put("entityname", this.getView().getFormShowParameter().getFormConfig().getCaption().toString());
        showParameter.getCustomParams().put("queryparam", SerializationUtils.serializeToBase64(queryParam));
        showParameter.getCustomParams().put("selectobj", SerializationUtils.serializeToBase64("0"));
        showParameter.getCustomParams().put("tipmsg", ResManager.loadKDString("本期未勾稽明细",
            "AutoReconFormRpt_9", "fi-ict-formplugin", new Object[0]));
        this.getView().showForm(showParameter);

    }

    /**
     * 操作前参数校验
     * @param operate 表单操作
     */
    private void beforeDoOperationParam(FormOperate operate) {
        DynamicObjectCollection dynColl = this.getSelectRowData();
        // Guards against an empty row set, which can still happen in select-all state over an
        // empty report, before any keys are built.
        if (dynColl.size() == 0) {
            if (OPERKEY_AUTORECON.equals(operate.getOperateKey())) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少选择一行数据，再执行“自动勾稽”。",
                        "AutoReconFormRpt_3", "fi-gl-formplugin", new Object[0]));
            } else if (OPERKEY_NODIFFAUDIT.equals(operate.getOperateKey())) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择至少一行数据进行无差异勾稽。",
                        "AutoReconFormRpt_4", "fi-gl-formplugin", new Object[0]));
            }
            return;
        }
        batchAutoRecon(operate, dynColl);
    }

    /**
     * 获取选择行数据
     * @return 选择行数据
     */
    private DynamicObjectCollection getSelectRowData() {
        // In select-all state, all rows from 0 to rowCount are fetched in one call; otherwise each
        // selected index is fetched on its own, in selection order. The result may be empty but is
        // never null.
        ReportList control = this.getView().getControl("reportlistap");
        int rowCount = control.getReportModel().getRowCount();
        DynamicObjectCollection dynColl = new DynamicObjectCollection();
        if (control.getEntryState().isSelectAllRows()) {
            dynColl = control.getReportModel().getRowData(0, rowCount, true);
        } else {
            int[] selectedRows = control.getEntryState().getSelectedRows();
            for (int selectedRow : selectedRows) {
                dynColl.add(control.getReportModel().getRowData(selectedRow));
            }
        }
        return dynColl;
    }

    /**
     * 批量自动勾稽，获取已选择的数据
     * @param operate 操作
     * @param dynColl 选择行
     */
    private void batchAutoRecon(FormOperate operate, DynamicObjectCollection dynColl) {
        // The key list is serialized to JSON and stored on the operation option under a variable
        // name specific to that operation before the operation is passed to the progress form. The
        // close callback's action id equals the operation key, so closedCallBack can recognize
        // which form closed.
        List<String> list = selectRowFieldJoin(dynColl);
        if (OPERKEY_AUTORECON.equals(operate.getOperateKey())) {
            // 自动勾稽
            operate.getOption().setVariableValue("autoScheme", SerializationUtils.toJsonString(list));
            CloseCallBack closeCallBack = new CloseCallBack(this, OPERKEY_AUTORECON);
            AutoReconHandleIProgress.showOpBatchForm(this.getView(), operate, closeCallBack);
        } else if (OPERKEY_NODIFFAUDIT.equals(operate.getOperateKey())) {
            // 无差异勾稽
            operate.getOption().setVariableValue("nodiffparam", SerializationUtils.toJsonString(list));
            CloseCallBack closeCallBack = new CloseCallBack(this, OPERKEY_NODIFFAUDIT);
            NoDiffAuditHandleIProgress.showOpBatchForm(this.getView(), operate, closeCallBack);
        }
    }

    /**
     * 报表勾选行字段拼接
     * @param dynColl 勾选行
     * @return 字符串集合 [本方组织,对方组织,方案ID,币别ID,业务类型,对账期间,账簿类型]
     */
    private List<String> selectRowFieldJoin(DynamicObjectCollection dynColl) {
        // Builds one comma-joined key per distinct reconciliation object. Duplicates are detected
        // on a normalized key with the larger organization id first, so the rows A→B and B→A count
        // once. Example: rows (own 5, opp 9) and (own 9, opp 5) both normalize to 9,5,...; only
        // 5,9,... from the first row is returned.
        List<String> list = new ArrayList<>(dynColl.size());
        Set<String> reconKeys = new LinkedHashSet<>(dynColl.size());
        for (DynamicObject rowData : dynColl) {
            long ownorgId = rowData.getLong(OWNORG_ID);
            long bookTypeId = rowData.getLong("booktypeid_id");
            long opporgId = rowData.getLong(OPPORG_ID);
            long currencyId = rowData.getLong(CURRENCY_ID);
            DynamicObject schemeDy = rowData.getDynamicObject(SCHEME);
            long schemeId = schemeDy.getLong("id");
            String transactionType = schemeDy.getString(TRANSACTIONTYPE);
            // 对账期间取查询条件中的期间
            long period = this.getQueryParam().getFilter().getLong(PERIOD);
            String reconStr;
            if (opporgId > ownorgId) {
                // 本方组织、对方组织字段进行位置挪动
                reconStr = String.join(",", Stream.of(opporgId, ownorgId, schemeId, currencyId, transactionType, period, bookTypeId)
                        .map(String::valueOf).toArray(String[]::new));
            } else {
                reconStr = String.join(",", Stream.of(ownorgId, opporgId, schemeId, currencyId, transactionType, period, bookTypeId)
                        .map(String::valueOf).toArray(String[]::new));
            }
            // 过滤重复行，避免重复勾稽
            if (reconKeys.contains(reconStr)) {
                continue;
            }
            reconKeys.add(reconStr);
            // The returned key always keeps the row's own organization first; the swapped form is
            // used only for detecting duplicates.
            String reconStrWarp = String.join(",", Stream.of(ownorgId, opporgId, schemeId, currencyId, transactionType, period, bookTypeId)
                    .map(String::valueOf).toArray(String[]::new));
            list.add(reconStrWarp);
        }
        return list;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Handles the close of either reconcile progress form. With no results, the report is only
        // refreshed. Otherwise each failed result becomes a warning titled with the no-difference
        // text, and every other result, including null entries, counts as one success.
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if (OPERKEY_AUTORECON.equals(actionId) || OPERKEY_NODIFFAUDIT.equals(actionId)) {
            // The returned data is expected to be a list of ProgressResult; any other type would
            // fail on this cast.
            List<ProgressResult> results = (List<ProgressResult>) e.getReturnData();
            if (results == null || results.isEmpty()) {
                this.getView().invokeOperation("refresh");
                return;
            }
            OperationResult opResult = new OperationResult();
            List<Object> succObjs = new ArrayList<>(10);
            for (ProgressResult result : results) {
                if (!Objects.isNull(result) && !result.getResult()) {
                    OperateErrorInfo arg = new OperateErrorInfo(
                            "ICT_CANCEL_CHECK", ErrorLevel.Warning, null);
                    arg.setMessage(result.getMsg());
                    arg.setTitle(ResManager.loadKDString("无差异勾稽", "AutoReconFormRpt_2",
                            "fi-ict-formplugin", new Object[0]));
                    opResult.addErrorInfo(arg);
                } else {
                    // Only the number of success entries matters, so each entry is the constant 1.
                    succObjs.add(1);
                }
            }
            // Example: three results with one failure give a bill count of 3, two success entries
            // and one warning. The completion message is set only when there are no warnings.
            if (opResult.getAllErrorInfo().isEmpty()) {
                opResult.setMessage(ResManager.loadKDString("操作完成。", "AutoReconFormRpt_5",
                        "fi-ict-formplugin", new Object[0]));
            }
            opResult.setBillCount(results.size());
            opResult.setSuccessPkIds(succObjs);
            this.getView().showOperationResult(opResult);
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 对账方案F7字段过滤
     */
    private void f7ReconschemeListener() {
        MulBasedataEdit reconscheme = this.getView().getControl(RECONSCHEME);
        // Schemes are limited by base-data assignment to the chosen own organizations, with one
        // ict_verifyscheme filter per organization. With no organization, an always-false filter
        // hides every scheme.
        reconscheme.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
            // 本方组织集合
            DynamicObjectCollection orgDyns = (DynamicObjectCollection) this.getModel().getValue("org");
            if (orgDyns.size() == 0) {
                // 不得查询到数据
                qFilters.add(new QFilter("1", "=", "0", true));
            } else {
                // Each chosen organization adds its own base-data filter, built from its id under
                // fbasedataid.
                orgDyns.forEach(v -> {
                    // 按组织基础资料过滤
                    QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("ict_verifyscheme",
                            v.getLong("fbasedataid.id"));
                    qFilters.add(baseDataFilter);
                });
            }
        });
    }

}
