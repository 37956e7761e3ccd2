/*
 * Drives a manual reconciliation form with two voucher grids: the "b_" grid holds the own
 * organization's rows and the "d_" grid holds the counterparty's rows, both loaded by queryVoucher
 * from the serialized "autoParam" custom parameter. When a user edits a row's taoriamount,
 * propertyChanged checks the value, derives tlocalcur and ticks the row into its side's selection
 * record in the page cache (EntryOperatorPlugin does the same for selected grid rows), with the
 * side's header totals. The cache key is built from own org, opposite org, period and scheme, and
 * the "d_" side uses the two org ids swapped. beforeDoOperation and
 * afterDoOperation read these cached selections to validate operations and to pass record ids and
 * row lists to backend operations. closedCallBack resumes operations that first asked for a remark
 * in a popup, and every finished action reloads both grids, zeroes the totals and removes both
 * cache keys.
 */
package kd.fi.ict.formplugin.manualrelverigy;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.ict.business.opservice.manualrelverigy.autoclick.ManualRelQueryParam;
import kd.fi.ict.business.opservice.manualrelverigy.factory.GetVchDataHandleFactory;
import kd.fi.ict.entity.ManualReconciliationVo;
import kd.fi.ict.entity.RecordManualVo;
import kd.fi.ict.formplugin.AlertFromUtils;
import kd.fi.ict.service.BillParamService;
import kd.fi.ict.util.AppLogHelper;
import kd.fi.ict.util.ICTUtils;

public class ManualReconciliationPlugin extends AbstractFormPlugin {
    /**
     * Columns copied from each query result row into a grid, in this order. updateEntryData
     * prefixes each name with "b_" or "d_" for the grid field and reads the row map with the bare
     * name, so a new column needs both a grid field and a matching query key.
     */
    private static final String[] fieldName = {"relacctrecordid", "voucherid", "voucherentry", "billno", "vchperiod", "vchtype", "vchdesc", "assgrp", "account",
            "cfitem", "entrydc", "entry_cash_dc", "baldc",
            "currency", "currencyloc", "bizdate", "vchdate", "oriamount", "localcur", "aoriamount", "alocalcur", "noriamount", "nlocalcur",
            "taoriamount", "tlocalcur", "localrate", "isnextperiod", "vchcreator", "billstatus", "sourcesys", "assgrp_cf", "remark","assgrp_txt"};

    @Override
    public void initialize() {
        super.initialize();
        // Adds a second plugin to the same view during initialize, so it is in place before any
        // data or bind events fire.
        this.getView().addPlugin(new EntryOperatorPlugin());
    }
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar clicks arrive in itemClick, which handles the "refresh" and "baritemap6" item
        // keys.
        this.addItemClickListeners(new String[]{"toolbarap"});
        this.addClickListeners(new String[]{"refresh"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only changes to "b_taoriamount" or "d_taoriamount" are handled below; every other
        // property passes through untouched.
        String name = e.getProperty().getName();
        String prefix = "b_";
        IDataModel model = this.getModel();
        // Only the first entry of the change set is used, so a batch change on several rows is
        // handled for one row only.
        ChangeData changeData = e.getChangeSet()[0];
        // The side is chosen from the changed row's entity type name: names starting with "d_" are
        // counterparty rows, and every other name is treated as an own-side "b_" row.
        if (changeData.getDataEntity().getDataEntityType().getName().startsWith("d_")) {
            prefix = "d_";
        }
        if ((prefix + "taoriamount").equals(name)) {
            int rowIndex = changeData.getRowIndex();
            // A negative row index means the change is not on a grid row, so there is no balance
            // or amount to check.
            if (rowIndex < 0) {
                return;
            }
            // noriamount, read below, is the row's remaining balance that the ticked amount is
            // measured against.
            BigDecimal taoriamountOld = (BigDecimal)changeData.getOldValue();
            BigDecimal taoriamountNew = (BigDecimal)changeData.getNewValue();
            String noriamount_key = prefix + "noriamount";
            BigDecimal noriamount = (BigDecimal)model.getValue(noriamount_key, rowIndex);
            BigDecimal noriamountAbs = noriamount.abs();
            // The range check runs only when both the old and new amounts are non-zero. Entering
            // an amount from zero or clearing it to zero is never range-checked here.
            if (taoriamountOld.compareTo(BigDecimal.ZERO) != 0 && taoriamountNew.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal taoriamountNewAbs = taoriamountNew.abs();
                // A new amount is rejected if its magnitude exceeds the balance or its sign
                // differs from it. Example: balance -500 and old -200; a new -600 (600 > 500) or a
                // new 300 (wrong sign) restores -200. Resetting taoriamountOld to zero makes the
                // sign test further down fail, so a rejected edit never rewrites the cache or the
                // totals.
                if (taoriamountNewAbs.compareTo(noriamountAbs) > 0 || taoriamountNew.signum() != noriamount.signum()) {
                    model.setValue(prefix + "taoriamount", taoriamountOld, rowIndex);
                    this.getView().updateView(prefix + "taoriamount", rowIndex);
                    taoriamountOld = BigDecimal.ZERO;
                }
            }
            BigDecimal taoriamount = (BigDecimal)model.getValue(prefix + "taoriamount", rowIndex);
            BigDecimal oriamount = (BigDecimal)model.getValue(prefix + "oriamount", rowIndex);
            BigDecimal localcur = (BigDecimal)model.getValue(prefix + "localcur", rowIndex);
            // Rate is localcur / oriamount to 10 decimals, rounded half-up, or ONE when oriamount
            // is zero. Example: oriamount 100 and localcur 680 give 6.8000000000, so a taoriamount
            // of 50 gives a tlocalcur of 340.0000000000. A rate of zero or below leaves tlocalcur
            // equal to taoriamount.
            BigDecimal rateBig = oriamount.compareTo(BigDecimal.ZERO) != 0 ? localcur.divide(oriamount, 10, RoundingMode.HALF_UP) : BigDecimal.ONE;
            if (BigDecimal.ZERO.compareTo(rateBig) < 0) {
                taoriamount = taoriamount.multiply(rateBig);
            }
            model.setValue(prefix + "tlocalcur", taoriamount, rowIndex);
            // The cache and totals are rewritten only when both the old and new amounts share the
            // balance's sign. A zero on either side, including the reset above, leaves the
            // previous cache entry and totals as they were.
            if (taoriamountNew.signum() == noriamount.signum() && taoriamountOld.signum() == noriamount.signum()) {
                // The row's record takes the place of its earlier one in this side's selection, or
                // joins it; the side's other ticked rows stay.
                this.setCacheRecord(model, prefix, rowIndex);
            }
        }
    }

    /**
     * Ticks one edited row into its side's selection (see tickRow). In cash-flow mode it first
     * recomputes tlocalcur and writes it back to the grid.
     */
    private void setCacheRecord(IDataModel model, String prefix, int rowIndex) {
        BigDecimal tlocalcurSel = (BigDecimal)model.getValue(prefix + "tlocalcur", rowIndex);
        BigDecimal taoriamountSel = (BigDecimal)model.getValue(prefix + "taoriamount", rowIndex);
        if ("ict_relcfrecord".equals(this.getFromKey())) {
            BigDecimal oriamountSel = (BigDecimal) model.getValue(prefix + "oriamount", rowIndex);
            BigDecimal localcurSel = (BigDecimal) model.getValue(prefix + "localcur", rowIndex);
            // When oriamount equals localcur, the row needs no conversion and the tlocalcur
            // already set by propertyChanged is kept.
            if(oriamountSel.compareTo(localcurSel) == 0){
                tlocalcurSel = (BigDecimal)model.getValue(prefix + "tlocalcur",rowIndex);
            }else {
                // Otherwise tlocalcur = taoriamount * localcur / oriamount, rounded half-down to 4
                // decimals. Example: 50 * 680 / 100 = 340.0000. This replaces
                // the 10-decimal value written moments earlier.
                tlocalcurSel = taoriamountSel.multiply(localcurSel).divide(oriamountSel, 4, RoundingMode.HALF_DOWN);
            }
            model.setValue(prefix + "tlocalcur",tlocalcurSel, rowIndex);
        }
        tickRow(this.getView(), prefix, rowIndex, true);
    }

    /**
     * Puts the row at its ticked amounts into its side's selection (a page cache entry) in the
     * place of the record with the row's record id, or takes that record out when ticked is false;
     * the side's other ticked rows stay. The side's debit and credit totals, in the record
     * and in the header, are the ticked original amounts (taoriamount, not tlocalcur) of all its
     * rows: in account mode an entrydc of "1" counts as debit, in cash-flow mode an entry_cash_dc
     * of "i" (inflow), and any other value as credit. beforeDoOperation compares these totals.
     */
    static void tickRow(IFormView view, String prefix, int rowIndex, boolean ticked) {
        IDataModel model = view.getModel();
        ManualRelQueryParam autoParam = getManualRelQueryParam(view);
        // The key for this side is built with the org ids swapped for "d_" rows, so it matches
        // getbcacheManual for "b_" rows and getdcacheManual for "d_" rows.
        boolean own = "b_".equals(prefix);
        String cacheKey = "IctManualReconciliation_" + (own ? autoParam.getOwnorgId() : autoParam.getOppoorgId()) + "_"
                + (own ? autoParam.getOppoorgId() : autoParam.getOwnorgId()) + "_" + autoParam.getPeriodId() + "_" + autoParam.getSchemeId();
        String cached = view.getPageCache().get(cacheKey);
        ManualReconciliationVo reconciliationVo = cached == null ? new ManualReconciliationVo() : JSON.parseObject(cached, ManualReconciliationVo.class);
        List<RecordManualVo> recordManualVoList = cached == null ? new ArrayList<>(1) : reconciliationVo.getRecordManualList();
        RecordManualVo reconVo = new RecordManualVo();
        reconVo.setIndex(rowIndex);
        reconVo.setTaoriamount((BigDecimal)model.getValue(prefix + "taoriamount", rowIndex));
        reconVo.setTlocalcur((BigDecimal)model.getValue(prefix + "tlocalcur", rowIndex));
        // The record id identifies the stored reconciliation record rather than a position in the
        // grid.
        reconVo.setRecordId((Long)model.getValue(prefix + "relacctrecordid", rowIndex));
        int at = recordManualVoList.size();
        for (int i = at - 1; i >= 0; i--) {
            if (reconVo.getRecordId().equals(recordManualVoList.get(i).getRecordId())) {
                recordManualVoList.remove(i);
                at = i;
            }
        }
        if (ticked) {
            recordManualVoList.add(at, reconVo);
        }
        BigDecimal debitTotal = BigDecimal.ZERO;
        BigDecimal creditTotal = BigDecimal.ZERO;
        boolean acct = "type_acc".equals(model.getValue("showtype"));
        for (RecordManualVo record : recordManualVoList) {
            if (acct ? "1".equals(model.getValue(prefix + "entrydc", record.getIndex())) : "i".equals(model.getValue(prefix + "entry_cash_dc", record.getIndex()))) {
                debitTotal = debitTotal.add(record.getTaoriamount());
            } else {
                creditTotal = creditTotal.add(record.getTaoriamount());
            }
        }
        reconciliationVo.setDebitTotal(debitTotal);
        reconciliationVo.setCreditTotal(creditTotal);
        reconciliationVo.setRecordManualList(recordManualVoList);
        view.getPageCache().put(cacheKey, SerializationUtils.toJsonString(reconciliationVo));
        // These setValue calls have no row index, so they write header fields.
        model.setValue(prefix + "totaldebitlocal", debitTotal);
        model.setValue(prefix + "totalcreditlocal", creditTotal);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        // Header fields are filled from the caller's serialized parameters, so the form opens
        // already scoped to one org pair, period, book type, scheme, currency and show type.
        ManualRelQueryParam autoParam = this.getManualRelQueryParam();
        model.setValue("period", autoParam.getPeriodId());
        model.setValue("org", autoParam.getOwnorgId());
        model.setValue("oppoorg", autoParam.getOppoorgId());
        model.setValue("booktype", autoParam.getBooktypeId());
        model.setValue("verifyscheme", autoParam.getSchemeId());
        model.setValue("currency", autoParam.getCurrencyId());
        model.setValue("showtype", autoParam.getShowType());
        Label labsize = this.getControl("labsize");
        // The label shows the entry threshold size read from BillParamService as plain text.
        labsize.setText(BillParamService.manualCheckEntryThresholdSize()+"");
        this.getModel().putContextVariable("MODEL_BOSENTRYSERVERFILTERSORT", true);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        ManualRelQueryParam autoParam = this.getManualRelQueryParam();
        String showType = autoParam.getShowType();
        // "type_acc" shows the account, fullaccount, entrydc and assgrp columns and hides the
        // cash-flow ones. Any other show type does the opposite and relabels the four
        // selected-total fields with their inflow and outflow captions.
        if ("type_acc".equals(showType)) {
            this.getView().setVisible(false,new String[]{"b_cfitem", "d_cfitem"});
            this.getView().setVisible(true,new String[]{"b_account","b_fullaccount", "d_account","d_fullaccount"});
            this.getView().setVisible(false,new String[]{"b_entry_cash_dc", "d_entry_cash_dc"});
            this.getView().setVisible(true,new String[]{"b_entrydc", "d_entrydc"});
            this.getView().setVisible(true,new String[]{"b_assgrp", "d_assgrp"});
            this.getView().setVisible(false,new String[]{"b_assgrp_cf", "d_assgrp_cf"});
        } else {
            this.modifyFieldApName("b_totaldebitlocal", new LocaleString(ResManager.loadKDString("已勾选流入方金额合计", "ManualReconciliationPlugin_20", "fi-ict-formplugin", new Object[0])));
            this.modifyFieldApName("b_totalcreditlocal", new LocaleString(ResManager.loadKDString("已勾选流出方金额合计", "ManualReconciliationPlugin_21", "fi-ict-formplugin", new Object[0])));
            this.modifyFieldApName("d_totaldebitlocal", new LocaleString(ResManager.loadKDString("已勾选流入方金额合计", "ManualReconciliationPlugin_22", "fi-ict-formplugin", new Object[0])));
            this.modifyFieldApName("d_totalcreditlocal", new LocaleString(ResManager.loadKDString("已勾选流出方金额合计", "ManualReconciliationPlugin_23", "fi-ict-formplugin", new Object[0])));
            this.getView().setVisible(true,new String[]{"b_cfitem", "d_cfitem"});
            this.getView().setVisible(false, new String[]{"b_account","b_fullaccount", "d_account","d_fullaccount"});
            this.getView().setVisible(true, new String[]{"b_entry_cash_dc", "d_entry_cash_dc"});
            this.getView().setVisible(false, new String[]{"b_entrydc", "d_entrydc"});
            this.getView().setVisible(false, new String[]{"b_assgrp", "d_assgrp"});
            this.getView().setVisible(true, new String[]{"b_assgrp_cf", "d_assgrp_cf"});
        }
        // Loading the grids happens after binding, so both grids are re-queried each time the form
        // binds data.
        this.queryVoucher();
    }

    /**
     * Replaces a field's runtime control metadata with a newly built FieldAp. Only the caption is
     * meant to change, but the lock, width, label width, style and alignment given here replace
     * whatever was set in the form designer for that field.
     */
    private void modifyFieldApName(String fieldName, LocaleString localeString) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setKey(fieldName);
        fieldAp.setName(localeString);
        fieldAp.setLock("new,edit");
        fieldAp.setWidth(new LocaleString("300px"));
        fieldAp.setLabelWidth(new LocaleString("140px"));
        fieldAp.setFieldStyle(2);
        fieldAp.setTextAlign("center");
        this.getView().updateControlMetadata(fieldAp.getKey(), fieldAp.createControl());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Either cached record may be null when nothing was ticked on that side;
        // getSelectRowIndexs turns null into an empty list, so the index lists below are never
        // null.
        ManualReconciliationVo breconciliationVo = this.getbcacheManual();
        ManualReconciliationVo dreconciliationVo = this.getdcacheManual();
        List<RecordManualVo> bselectRowIndexs = this.getSelectRowIndexs(breconciliationVo);
        List<RecordManualVo> dselectRowIndexs = this.getSelectRowIndexs(dreconciliationVo);
        List<Integer> bindexs = bselectRowIndexs.stream().map(RecordManualVo::getIndex).collect(Collectors.toList());
        List<Integer> dindexs = dselectRowIndexs.stream().map(RecordManualVo::getIndex).collect(Collectors.toList());
        switch (operateKey) {
            // These operations act on own-side records only: any counterparty selection cancels
            // them, and so does an empty own-side selection.
            case "nextperiod":
            case "rejectnextperiod":
            case "cfrnextperiod":
            case "cancelnextperiod":
            case "relieve":
            case "revoke":
                if (dindexs.size() > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("只能选择本方关联交易凭证。", "ManualReconciliationPlugin_19", "fi-ict-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                if(bindexs.size() == 0 ){
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要操作的数据。","ManualReconciliationPlugin_28","fi-ict-formplugin"));
                    args.setCancel(true);
                    return;
                }
                // Before going on, the cached record ids are checked against the record entity for
                // the current show type. If no record matches, the operation aborts with an
                // exception asking the user to refresh and tick again.
                if(breconciliationVo != null && breconciliationVo.getRecordManualList() != null){
                    Set<Long> recordIds = breconciliationVo.getRecordManualList().stream().map(RecordManualVo::getRecordId).collect(Collectors.toSet());
                    QFilter filter = new QFilter("id", "in", recordIds);
                    IDataModel model = this.getModel();
                    DynamicObject dyn = null;
                    if ("type_acc".equals(model.getValue("showtype"))) {
                        dyn = BusinessDataServiceHelper.loadSingleFromCache("ict_relacctrecord", "id", new QFilter[]{filter});
                    } else {
                        dyn = BusinessDataServiceHelper.loadSingleFromCache("ict_relcfrecord", "id", new QFilter[]{filter});
                    }
                    if (dyn == null){
                        throw new KDBizException(ResManager.loadKDString("当前数据已经被删除，请点击刷新再重新勾选。",
                            "ManualReconciliationPlugin_26", "fi-ict-formplugin", new Object[0]));
                    }
                }

                // "nextperiod" is always cancelled here and replaced by the remark popup. The
                // actual submit runs in closedCallBack under "call_back_nextperiod", while the
                // other keys in this group continue and are executed in afterDoOperation.
                if (operateKey.equals("nextperiod")) {
                    showOpenedView(this.getView(), new CloseCallBack(this, "call_back_nextperiod"));
                    args.setCancel(true);
                }
                break;
            case "manualreconciliation":
                IDataModel model = this.getModel();
                BigDecimal b_totaldebitlocal = (BigDecimal)model.getValue("b_totaldebitlocal");
                BigDecimal b_totalcreditlocal = (BigDecimal)model.getValue("b_totalcreditlocal");
                BigDecimal d_totaldebitlocal = (BigDecimal)model.getValue("d_totaldebitlocal");
                BigDecimal d_totalcreditlocal = (BigDecimal)model.getValue("d_totalcreditlocal");
                // With both sides ticked, at least one side must be fully ticked (see
                // checkSingAmt), and the combined debit and credit totals must balance. Example:
                // own debit 1000 and counterparty credit 800 compare 1000 with 800, so the remark
                // popup opens and the work resumes in closedCallBack under "call_back_manual".
                if (bindexs.size() > 0 && dindexs.size() > 0) {
                    if(checkSingAmt(bselectRowIndexs, dselectRowIndexs)){
                        this.getView().showTipNotification(ResManager.loadKDString("勾稽必须满足一方完全勾稽。", "ManualReconciliationPlugin_11", "fi-ict-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    BigDecimal totaldebitlocal = b_totaldebitlocal.add(d_totaldebitlocal);
                    BigDecimal totalcreditlocal = b_totalcreditlocal.add(d_totalcreditlocal);
                    if (totaldebitlocal.compareTo(totalcreditlocal) != 0) {
                        showOpenedView(this.getView(), new CloseCallBack(this, "call_back_manual"));
                        args.setCancel(true);
                        return;
                    }
                } else if (bindexs.size() <= 0 || dindexs.size() != 0) {
                    if (bindexs.size() == 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("请勾选本方凭证。", "ManualReconciliationPlugin_15", "fi-ict-formplugin", new Object[0]));
                        // Cancelling here does not return, so beforeDoOperationParam still runs
                        // for the cancelled operation.
                        args.setCancel(true);
                    }
                }
                // Reached when the totals balance or only the own side is ticked; the operation
                // goes ahead with an empty remark and the selection options set on it.
                this.beforeDoOperationParam(operate, breconciliationVo, dreconciliationVo);
        }

    }

    /**
     * 校验是否不满足一对多勾稽条件
     * @param bselectRowIndexs b侧勾选数据
     * @param dselectRowIndexs d侧勾选数据
     * @return 如果可以勾稽返回false，反之true
     */
    private boolean checkSingAmt(List<RecordManualVo> bselectRowIndexs, List<RecordManualVo> dselectRowIndexs) {
        // Row selection here comes from the live grids, not from the cached records, and is
        // converted to indexes relative to the grid page start before being matched against
        // collection positions.
        List<Integer> b_select = this.getSelectRowIndexs("b_");
        List<Integer> d_select = this.getSelectRowIndexs("d_");
        DynamicObjectCollection bColl = this.getModel().getEntryEntity("b_entryentity");
        DynamicObjectCollection dColl = this.getModel().getEntryEntity("d_entryentity");
        boolean bSingAmt = true;
        // A side counts as fully ticked only if every selected row's taoriamount equals its
        // noriamount; the loop stops at the first mismatch. Example: selected rows with
        // balance/ticked amounts of 100/100 and 50/30 make that side false.
        for(int i = 0; i< bColl.size() && bSingAmt; i++){
            DynamicObject dyn = bColl.get(i);
            if(bSingAmt && b_select.contains(i) && dyn.getBigDecimal("b_noriamount").compareTo(dyn.getBigDecimal("b_taoriamount"))!=0){
                bSingAmt = false;
            }
        }
        boolean dSingAmt = true;
        for(int i = 0; i< dColl.size() && dSingAmt; i++){
            DynamicObject dyn = dColl.get(i);
            if(dSingAmt && d_select.contains(i) && dyn.getBigDecimal("d_noriamount").compareTo(dyn.getBigDecimal("d_taoriamount"))!=0){
                dSingAmt = false;
            }
        }
        //两侧都不是全额勾稽
        if(!bSingAmt && !dSingAmt){
            return true;
        }
        return false;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Passes the form's own custom parameters back to the parent unchanged when the form
        // closes.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        this.getView().returnDataToParent(customParams);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Map<String, String> returnMap = (Map)closedCallBackEvent.getReturnData();
        // A null return means the popup closed without returning data, so no operation is run.
        if(returnMap == null){
            return;
        }
        ManualReconciliationVo breconciliationVo = this.getbcacheManual();
        ManualReconciliationVo dreconciliationVo = this.getdcacheManual();
        OperateOption option;
        OperationResult result;
        // Resumes a manual reconciliation whose totals did not balance: the remark from the popup
        // and the selection options are set, and the operation runs on this form's header entity.
        if ("call_back_manual".equals(actionId)) {
            String remark = returnMap.get("remark");
            option = OperateOption.create();
            option.setVariableValue("remark", remark);
            this.setOperationParam(option, breconciliationVo, dreconciliationVo);
            result = OperationServiceHelper.executeOperate("manualreconciliation", "ict_manual_reconciliation", new DynamicObject[]{this.getModel().getDataEntity(Boolean.TRUE)}, option);
            if (result.isSuccess()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("“勾稽”完成。", "ManualReconciliationPlugin_1", "fi-ict-formplugin", new Object[0]));
                this.queryVoucher();
                this.clearCheckAmt();
                this.clearCacheKey();
            } else {
                this.getView().showTipNotification(result.getMessage());
            }
        }

        // Resumes the "nextperiod" submit that beforeDoOperation cancelled. It runs on the cached
        // own-side record ids with isStrict set to "false".
        if ("call_back_nextperiod".equals(actionId)) {
            String remark = returnMap.get("remark");
            option = OperateOption.create();
            option.setVariableValue("remark", remark);
            option.setVariableValue("isStrict", "false");
            result = OperationServiceHelper.executeOperate("nextperiod", this.getFromKey(), this.getSelectRowKey("b_", breconciliationVo.getRecordManualList()).toArray(), option);
            if (result.isSuccess()) {
                this.execOpResult(result, ResManager.loadKDString("提交转下期成功。", "ManualReconciliationPlugin_12", "fi-ict-formplugin", new Object[0]));
            } else {
                // The first validation error's message is shown when there is one. If the result
                // does not hold that structure, the catch falls back to the result's general
                // message.
                try {
                    this.getView().showTipNotification(result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage());
                } catch (Exception ex) {
                    this.getView().showTipNotification(result.getMessage());
                }
            }
        }

    }

    /**
     * Reads the own-side selection stored by tickRow, keyed own org, opposite org, period,
     * scheme. Callers treat a null result as "nothing ticked".
     */
    ManualReconciliationVo getbcacheManual() {
        ManualRelQueryParam autoParam = this.getManualRelQueryParam();
        String bcacheKey = "IctManualReconciliation_" + autoParam.getOwnorgId() + "_" + autoParam.getOppoorgId() + "_" + autoParam.getPeriodId() + "_" + autoParam.getSchemeId();
        String bcacheManual = this.getView().getPageCache().get(bcacheKey);
        return JSON.parseObject(bcacheManual, ManualReconciliationVo.class);
    }

    /**
     * Same as getbcacheManual but with the two org ids swapped, matching the key that counterparty
     * rows write.
     */
    private ManualReconciliationVo getdcacheManual() {
        ManualRelQueryParam autoParam = this.getManualRelQueryParam();
        String dcacheKey = "IctManualReconciliation_" + autoParam.getOppoorgId() + "_" + autoParam.getOwnorgId() + "_" + autoParam.getPeriodId() + "_" + autoParam.getSchemeId();
        String dcacheManual = this.getView().getPageCache().get(dcacheKey);
        return JSON.parseObject(dcacheManual, ManualReconciliationVo.class);
    }

    /**
     * Used on the popup-resumed path. Unlike beforeDoOperationParam it does not set
     * "select_b_ids", and it leaves the remark to the caller. "current_time" is taken from the
     * page cache entry "expritime".
     */
    private void setOperationParam(OperateOption option, ManualReconciliationVo breconciliationVo, ManualReconciliationVo dreconciliationVo) {
        option.setVariableValue("current_time", this.getPageCache().get("expritime"));
        option.setVariableValue("source","manualreconciliation");
        option.setVariableValue("showtype",(String)this.getModel().getValue("showtype"));
        option.setVariableValue("select_b_entryentity", SerializationUtils.toJsonString(this.getSelectRowIndexs(breconciliationVo)));
        option.setVariableValue("select_d_entryentity", SerializationUtils.toJsonString(this.getSelectRowIndexs(dreconciliationVo)));
    }

    /**
     * With no own-side cache entry, no options are set at all. Otherwise the remark starts empty
     * and both sides' selected rows plus the own-side record ids are passed as JSON strings.
     */
    private void beforeDoOperationParam(FormOperate operate, ManualReconciliationVo breconciliationVo, ManualReconciliationVo dreconciliationVo) {
        if(breconciliationVo == null){
            return ;
        }
        operate.getOption().setVariableValue("remark", "");
        operate.getOption().setVariableValue("source","manualreconciliation");
        operate.getOption().setVariableValue("showtype",(String)this.getModel().getValue("showtype"));
        operate.getOption().setVariableValue("select_b_entryentity", SerializationUtils.toJsonString(this.getSelectRowIndexs(breconciliationVo)));
        operate.getOption().setVariableValue("select_d_entryentity", SerializationUtils.toJsonString(this.getSelectRowIndexs(dreconciliationVo)));
        operate.getOption().setVariableValue("current_time", this.getPageCache().get("expritime"));
        operate.getOption().setVariableValue("select_b_ids", SerializationUtils.toJsonString(this.getSelectRowKey("b_", breconciliationVo.getRecordManualList())));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        EntryGrid d_entry = this.getControl("d_entryentity");
        // Uses the grid's live selection rather than the cache, so a counterparty row still
        // selected in the grid blocks the next-period operations even when no counterparty amount
        // was cached.
        int[] d_select = d_entry.getSelectRows();
        ManualReconciliationVo breconciliationVo = this.getbcacheManual();
        OperationResult result;
        OperateOption option;
        if (Arrays.asList("nextperiod", "rejectnextperiod", "cfrnextperiod", "cancelnextperiod").contains(operateKey)) {
            if (d_select.length > 0) {
                this.getView().showTipNotification(ResManager.loadKDString("不允许勾选“对方凭证”。", "ManualReconciliationPlugin_27", "fi-ict-formplugin", new Object[0]));
                return;
            }
        }
        option = OperateOption.create();
        // Every backend operation below runs with isStrict "false" and acts on the own-side record
        // ids taken from the cache.
        option.setVariableValue("isStrict", "false");
        // The backend follow-up runs only after the form-level operation succeeded; a missing or
        // failed form result skips all of them.
        if (null != opResult && opResult.isSuccess()) {
            switch (operateKey) {
                case "nextperiod":
                    result = OperationServiceHelper.executeOperate("nextperiod", this.getFromKey(), this.getSelectRowKey("b_", breconciliationVo.getRecordManualList()).toArray(), option);
                    this.execOpResult(result, ResManager.loadKDString("提交转下期成功。", "ManualReconciliationPlugin_12", "fi-ict-formplugin", new Object[0]));
                    break;
                case "rejectnextperiod":
                    result = OperationServiceHelper.executeOperate("rejectnextperiod", this.getFromKey(), this.getSelectRowKey("b_", breconciliationVo.getRecordManualList()).toArray(), option);
                    this.execOpResult(result, ResManager.loadKDString("“驳回转下期”成功。", "ManualReconciliationPlugin_31", "fi-ict-formplugin", new Object[0]));
                    break;
                case "cfrnextperiod":
                    result = OperationServiceHelper.executeOperate("cfrnextperiod", this.getFromKey(), this.getSelectRowKey("b_", breconciliationVo.getRecordManualList()).toArray(), option);
                    this.execOpResult(result, ResManager.loadKDString("审核转入下期成功。", "ManualReconciliationPlugin_14", "fi-ict-formplugin", new Object[0]));
                    break;
                case "cancelnextperiod":
                    if(d_select.length > 0 ){
                        this.getView().showTipNotification(ResManager.loadKDString("不允许勾选“对方凭证”。", "ManualReconciliationPlugin_27", "fi-ict-formplugin", new Object[0]));
                        break;
                    }
                    // Undoing a next-period transfer is refused if any selected record still has
                    // isnextperiod false. Only when every selected record is flagged does it run
                    // the backend key "cannextperiod", whose name differs from the form key
                    // "cancelnextperiod".
                    Set<Long> recordIds = breconciliationVo.getRecordManualList().stream().map(RecordManualVo::getRecordId).collect(Collectors.toSet());
                    QFilter filter = new QFilter("id", "in", recordIds);
                    IDataModel model = this.getModel();
                    boolean failed = false;
                    if ("type_acc".equals(model.getValue("showtype"))) {
                        failed = QueryServiceHelper.exists("ict_relacctrecord", new QFilter[]{filter.and("isnextperiod", "=", false)});
                    } else {
                        failed = QueryServiceHelper.exists("ict_relcfrecord", new QFilter[]{filter.and("isnextperiod", "=", false)});
                    }

                    if (failed) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("不能撤销转入下期，请重新勾选。", "ManualReconciliationPlugin_29", "fi-ict-formplugin"));
                    } else {
                        result = OperationServiceHelper.executeOperate("cannextperiod", this.getFromKey(), this.getSelectRowKey("b_", breconciliationVo.getRecordManualList()).toArray(), option);
                        this.execOpResult(result, ResManager.loadKDString("撤销转入下期成功。", "ManualReconciliationPlugin_13", "fi-ict-formplugin", new Object[0]));
                    }
                    break;
                case "relieve":
                    result = OperationServiceHelper.executeOperate("relieve", this.getFromKey(), this.getSelectRowKey("b_", breconciliationVo.getRecordManualList()).toArray(), option);
                    // On backend failure the form operation's result is also marked failed and its
                    // own message is hidden, so only the message shown by execOpResult reaches the
                    // user.
                    if(!result.isSuccess()){
                        args.getOperationResult().setSuccess(result.isSuccess());
                        args.getOperationResult().setShowMessage(false);
                    }
                    this.execOpResult(result,result.getMessage());
                    break;
                case "revoke":
                    result = OperationServiceHelper.executeOperate("revoke", this.getFromKey(), this.getSelectRowKey("b_", breconciliationVo.getRecordManualList()).toArray(), option);
                    if(!result.isSuccess()){
                        args.getOperationResult().setSuccess(result.isSuccess());
                        args.getOperationResult().setShowMessage(false);
                    }
                    this.execOpResult(result,result.getMessage());
                    break;
                // The reconciliation itself was done by the form operation using the options set
                // in beforeDoOperationParam; this branch only notifies the user, writes a batch
                // log entry against the header org, and resets the grids, totals and cache.
                case "manualreconciliation":
                    this.getView().showSuccessNotification(ResManager.loadKDString("“勾稽”完成。", "ManualReconciliationPlugin_1", "fi-ict-formplugin", new Object[0]));
                    String opName = ResManager.loadKDString("手工勾稽", "ManualReconciliationPlugin_32", "");
                    long orgId = (Long)this.getModel().getValue("org_id");
                    String entityId = "ict_manual_reconciliation";
                    String opDesc;
                    if(opResult.isSuccess()){
                        opDesc = ResManager.loadKDString("“手工勾稽”成功。", "ManualReconciliationPlugin_33", "");
                    }else {
                        opDesc = opResult.getMessage();
                    }
                    AppLogHelper.addBatchLog(opDesc, opName, orgId, entityId);
                    this.queryVoucher();
                    this.clearCheckAmt();
                    this.clearCacheKey();
            }

        }
    }
    /**
     * Always reloads both grids and clears the totals and cache first, whatever the outcome. On
     * success a non-null message is shown; on failure the first validation error's message is
     * shown, or the result's own message when the failure carries no validation error.
     */
    private void execOpResult(OperationResult result, String s) {
        this.queryVoucher();
        this.clearCheckAmt();
        this.clearCacheKey();
        if (result.isSuccess()) {
            if(Objects.nonNull(s)){
                this.getView().showSuccessNotification(s);
            }
        } else if (result.getValidateResult().getValidateErrors().isEmpty()) {
            this.getView().showTipNotification(result.getMessage());
        } else {
            OperateErrorInfo operateErrorInfo = result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0);
            this.getView().showTipNotification(operateErrorInfo.getMessage());
        }
    }
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey){
            case "refresh":
                // Refresh zeroes the header totals and drops both cached selections before
                // invoking the form's refresh operation, so no stale selection survives the
                // reload.
                this.clearCheckAmt();
                this.clearCacheKey();
                this.getView().invokeOperation("refresh");
                break;
            case "baritemap6":
                // This toolbar item only drops the cached selections; the grids and totals are
                // left alone.
                this.clearCacheKey();
        }
    }

    private void clearCacheKey() {
        ManualRelQueryParam manualField = this.getManualRelQueryParam();
        // Both orderings are removed because own-side and counterparty selections are stored under
        // mirrored keys.
        String cacheOwnKey = "IctManualReconciliation_" + manualField.getOwnorgId() + "_" + manualField.getOppoorgId() + "_" + manualField.getPeriodId() + "_" + manualField.getSchemeId();
        String cacheOppKey = "IctManualReconciliation_" + manualField.getOppoorgId() + "_" + manualField.getOwnorgId() + "_" + manualField.getPeriodId() + "_" + manualField.getSchemeId();
        this.getView().getPageCache().remove(cacheOwnKey);
        this.getView().getPageCache().remove(cacheOppKey);
    }

    /**
     * Collects one message for each empty required header field, joined by commas, and removes the
     * trailing comma before showing them. Example: empty org and period give "msg1,msg2". The
     * result is false whenever any message was added.
     */
    private boolean checkFieldIsOk() {
        boolean checkResult = true;
        StringBuilder errorMsg = new StringBuilder();
        IDataModel model = this.getModel();
        this.checkIsNull((DynamicObject)model.getValue("org"), ResManager.loadKDString("本方组织不能为空。","ManualReconciliationPlugin_4","fi-ict-formplugin"), errorMsg);
        this.checkIsNull((DynamicObject)model.getValue("oppoorg"), ResManager.loadKDString("对方组织不能为空。", "ManualReconciliationPlugin_5", "fi-ict-formplugin"), errorMsg);
        this.checkIsNull((DynamicObject)model.getValue("booktype"), ResManager.loadKDString("账簿类型不能为空。","ManualReconciliationPlugin_6","fi-ict-formplugin"), errorMsg);
        this.checkIsNull((DynamicObject)model.getValue("period"), ResManager.loadKDString("期间不能为空。", "ManualReconciliationPlugin_7", "fi-ict-formplugin"), errorMsg);
        this.checkIsNull((DynamicObject)model.getValue("verifyscheme"), ResManager.loadKDString("对账方案不能为空。", "ManualReconciliationPlugin_8", "fi-ict-formplugin"), errorMsg);
        if (null != errorMsg && errorMsg.length() > 0) {
            checkResult = false;
            this.getView().showTipNotification(errorMsg.substring(0, errorMsg.length() - 1));
        }

        return checkResult;
    }

    /**
     * The outcome is reported only by appending to msg; the returned value is always false and
     * callers ignore it.
     */
    private boolean checkIsNull(DynamicObject dynamicObject, String errorMsg, StringBuilder msg) {
        if (null == dynamicObject) {
            msg.append(errorMsg).append(",");
        }
        return false;
    }

    private boolean checkIsNull(String str, String errorMsg, StringBuilder msg) {
        if (null == str) {
            msg.append(errorMsg).append(",");
        }
        return false;
    }

    /**
     * Loads the own grid with the parameters as given, then loads the counterparty grid with a
     * clone whose org ids are swapped, so it shows the counterparty's vouchers against the own
     * org. A failed clone becomes a KDBizException.
     */
    private void queryVoucher() {
        if (this.checkFieldIsOk()) {
            ManualRelQueryParam autoParam = this.getManualRelQueryParam();
            this.updateEntryData("b_entryentity", autoParam, fieldName);
            ManualRelQueryParam autoParamClone;
            try {
                autoParamClone=(ManualRelQueryParam) autoParam.clone();
            } catch (CloneNotSupportedException e) {
                throw new KDBizException(e.getMessage());
            }
            autoParamClone.setOwnorgId(autoParam.getOppoorgId());
            autoParamClone.setOppoorgId(autoParam.getOwnorgId());
            this.updateEntryData("d_entryentity", autoParamClone, fieldName);
        }
    }

    /**
     * The query handler is chosen by show type, and each result map becomes one grid row with
     * values in fieldNames order. A map of record id to creator id is built along the way for the
     * check that follows the reload.
     */
    protected void updateEntryData(String entryName, ManualRelQueryParam param, String[] fieldNames) {
        List<Map<String, Object>> tablePageOneValueList = GetVchDataHandleFactory.getHandle(param.getShowType()).init(param).compile();
        TableValueSetter vs = new TableValueSetter(new String[0]);
        String prefix = entryName.startsWith("b_")?"b_":"d_";

        Arrays.stream(fieldNames).forEach(fld -> vs.addField(prefix+fld, new Object[0]));

        Map<Long,String> recordIdToCreatorId = new HashMap<>(tablePageOneValueList.size());
        for (Map<String,Object> dataRow:tablePageOneValueList){
            Object[] value = Arrays.stream(fieldNames).map(dataRow::get).toArray();
            vs.addRow(value);

            Long recordId = (Long)dataRow.get("relacctrecordid");
            String creatorId = (String)dataRow.get("vchcreator");
            if (recordId!=null && creatorId!=null)
                recordIdToCreatorId.put(recordId,creatorId);
        }

        // 清空分录后按查询结果重新生成分录行
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The existing rows are removed before the batch insert, and the insert is wrapped in
        // beginInit/endInit with dataChanged reset to false, so a reload is not treated as a user
        // edit.
        model.getEntryEntity(entryName).clear();
        model.deleteEntryData(entryName);
        model.beginInit();
        model.batchCreateNewEntryRow(entryName, vs);
        model.setDataChanged(false);
        model.endInit();

        // 分录上的制单人与查询结果不一致时，将制单人置为null
        String relRecordIdKey = prefix+"relacctrecordid";
        String vchCreatorIdKey = prefix+"vchcreator.id";
        DynamicObjectCollection entryEntity = model.getEntryEntity(entryName);
        // After the rows are created, any row whose creator id differs from the queried creator id
        // loses its vchcreator. Rows whose query result had no creator are missing from the map
        // and are compared against null.
        for(DynamicObject entry:entryEntity){
            Long recordId = entry.getLong(relRecordIdKey);
            String entryCreatorId = entry.getString(vchCreatorIdKey);
            if (!Objects.equals(recordIdToCreatorId.get(recordId), entryCreatorId)){
                entry.set(prefix+"vchcreator",null);
            }
        }

        // Pushes the rebuilt grid to the client, since the rows were changed while model init was
        // suspended.
        getView().updateView(entryName);
    }

    /**
     * Zeroes only the four header totals; the rows' ticked amounts are reset separately when
     * queryVoucher reloads the grids.
     */
    private void clearCheckAmt() {
        this.getModel().setValue("b_totaldebitlocal", BigDecimal.ZERO);
        this.getModel().setValue("b_totalcreditlocal", BigDecimal.ZERO);
        this.getModel().setValue("d_totaldebitlocal", BigDecimal.ZERO);
        this.getModel().setValue("d_totalcreditlocal", BigDecimal.ZERO);
    }

    /**
     * Returns true when the row has no currencyloc, or when both currency fields are set and share
     * the same id.
     */
    private boolean isEqLocalCur(String prefix, int rowIndex) {
        DynamicObject currency = (DynamicObject)this.getModel().getValue(prefix + "currency", rowIndex);
        DynamicObject currencyLoc = (DynamicObject)this.getModel().getValue(prefix + "currencyloc", rowIndex);
        if (currencyLoc == null) {
            return true;
        } else {
            return currency != null && currencyLoc != null && currency.getLong("id") == currencyLoc.getLong("id");
        }
    }

    /**
     * Grid selection indexes are absolute, so subtracting the page's start index gives positions
     * within the loaded page. Example: start 50 and selected row 52 give 2.
     */
    private List<Integer> getSelectRowIndexs(String prefix) {
        EntryGrid grid = this.getGridControlByPrefix(prefix);
        int startIndex = grid.getEntryData().getStartIndex();
        int[] rows = grid.getSelectRows();
        List<Integer> selected = new ArrayList<>(rows.length);
        for (int i : rows) {
            selected.add(i - startIndex);
        }

        return selected;
    }

    /**
     * A missing cache entry becomes a new empty list, so callers can stream over the result
     * without a null check.
     */
    private List<RecordManualVo> getSelectRowIndexs(ManualReconciliationVo reconciliationVo) {
        if(reconciliationVo == null){
            return new ArrayList<>();
        }
        return reconciliationVo.getRecordManualList();
    }

    /**
     * Keeps the record ids in the cached list's order; these ids are what the backend operations
     * receive.
     */
    private List<Long> getSelectRowKey(String prefix, List<RecordManualVo> recordManualList) {
        return recordManualList.stream().map(RecordManualVo::getRecordId).collect(Collectors.toList());
    }

    /**
     * Opens the remark popup; when it closes, the given action id comes back to closedCallBack. A
     * null view opens nothing.
     */
    protected static void showOpenedView(IFormView view, CloseCallBack closeCallBack) {
        if (null == view) {
            return;
        }
        AlertFromUtils.openAlertFrom(view, closeCallBack);
    }

    /**
     * "type_acc" maps to the account record entity; every other show type maps to the cash-flow
     * record entity.
     */
    private String getFromKey() {
        ManualRelQueryParam autoParam = this.getManualRelQueryParam();
        return "type_acc".equals(autoParam.getShowType()) ? "ict_relacctrecord" : "ict_relcfrecord";
    }

    /**
     * Parses the "autoParam" custom parameter on every call, so each caller gets its values from
     * the string passed to the form.
     */
    private ManualRelQueryParam getManualRelQueryParam() {
        return getManualRelQueryParam(this.getView());
    }

    private static ManualRelQueryParam getManualRelQueryParam(IFormView view) {
        String  customParamStr = (String)view.getFormShowParameter().getCustomParam("autoParam");
        return (ManualRelQueryParam)ICTUtils.fromSerializedString(customParamStr);
    }

    private EntryGrid getGridControlByPrefix(String prefix) {
        return this.getView().getControl(prefix + "entryentity");
    }

    private EntryGrid getGridControl(String entryName) {
        return this.getView().getControl(entryName);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // In cash-flow mode the currency and amount captions on both grids are replaced with the
        // cash-flow wording; account mode keeps the captions from the designer. The show type here
        // is read from the model field set in afterCreateNewData.
        if ("type_cf".equals(this.getModel().getValue("showtype"))) {
            LocaleString currencyString = new LocaleString(ResManager.loadKDString("币种", "IctPullVchEntryCfData_2", "fi-ict-formplugin", new Object[0]));
            LocaleString convertAmt = new LocaleString(ResManager.loadKDString("折算金额", "IctPullVchEntryCfData_1", "fi-ict-formplugin", new Object[0]));
            LocaleString localAmt = new LocaleString(ResManager.loadKDString("本位币金额", "IctPullVchEntryCfData_0", "fi-ict-formplugin", new Object[0]));
            LocaleString convertAmtBal = new LocaleString(ResManager.loadKDString("折算余额", "IctPullVchEntryCfData_3", "fi-ict-formplugin", new Object[0]));
            LocaleString localAmtBal = new LocaleString(ResManager.loadKDString("本位币余额", "IctPullVchEntryCfData_4", "fi-ict-formplugin", new Object[0]));
            BasedataEdit b_currency = this.getView().getControl("b_currency");
            b_currency.setCaption(currencyString);
            BasedataEdit d_currency = this.getView().getControl("d_currency");
            d_currency.setCaption(currencyString);
            AmountEdit b_taoriamount = this.getView().getControl("b_taoriamount");
            b_taoriamount.setCaption(convertAmt);
            AmountEdit b_tlocalcur = this.getView().getControl("b_tlocalcur");
            b_tlocalcur.setCaption(localAmt);
            AmountEdit b_oriamount = this.getView().getControl("b_oriamount");
            b_oriamount.setCaption(convertAmt);
            AmountEdit b_localcur = this.getView().getControl("b_localcur");
            b_localcur.setCaption(localAmt);
            AmountEdit b_aoriamount = this.getView().getControl("b_aoriamount");
            b_aoriamount.setCaption(convertAmt);
            AmountEdit b_alocalcur = this.getView().getControl("b_alocalcur");
            b_alocalcur.setCaption(localAmt);
            AmountEdit b_noriamount = this.getView().getControl("b_noriamount");
            b_noriamount.setCaption(convertAmtBal);
            AmountEdit b_nlocalcur = this.getView().getControl("b_nlocalcur");
            b_nlocalcur.setCaption(localAmtBal);
            AmountEdit d_taoriamount = this.getView().getControl("d_taoriamount");
            d_taoriamount.setCaption(convertAmt);
            AmountEdit d_tlocalcur = this.getView().getControl("d_tlocalcur");
            d_tlocalcur.setCaption(localAmt);
            AmountEdit d_oriamount = this.getView().getControl("d_oriamount");
            d_oriamount.setCaption(convertAmt);
            AmountEdit d_localcur = this.getView().getControl("d_localcur");
            d_localcur.setCaption(localAmt);
            AmountEdit d_aoriamount = this.getView().getControl("d_aoriamount");
            d_aoriamount.setCaption(convertAmt);
            AmountEdit d_alocalcur = this.getView().getControl("d_alocalcur");
            d_alocalcur.setCaption(localAmt);
            AmountEdit d_noriamount = this.getView().getControl("d_noriamount");
            d_noriamount.setCaption(convertAmtBal);
            AmountEdit d_nlocalcur = this.getView().getControl("d_nlocalcur");
            d_nlocalcur.setCaption(localAmtBal);
        }
    }
}
