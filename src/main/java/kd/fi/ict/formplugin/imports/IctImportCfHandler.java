/*
 * Prepares each imported intercompany cash flow row. beforeImportData builds an
 * IctAccountImportInfo with the CF verify type and resolves the cash flow item and the scheme
 * before the period is set. It then sets currency amounts, matches the item and interior dimension
 * against the scheme, checks the currency against the org's base currency and fills the conversion
 * fields. reconciliationSchema needs both the period step, because it reads the period id from
 * sourceData, and checkInsideException, which sets the master id it compares. Any failed check
 * throws KDBizException and rejects the row.
 */
package kd.fi.ict.formplugin.imports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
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
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.vo.CashFlowItemVO;
import kd.fi.bd.interfaces.service.ICashFlowItemService;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.accsys.AccountBookInfo;
import kd.fi.ict.enums.VerifyType;
import kd.fi.ict.util.QFBuilder;

/**
 * @description 导入现金流量
 */
public class IctImportCfHandler extends AbstractBillPlugIn {
    private static final Log LOG = LogFactory.getLog(IctImportCfHandler.class);
    public static final String FI_ICT_FORMPLUGIN = "fi-ict-formplugin";
    /**
     * The aliases are read in reconciliationSchema. Each row gives a scheme entry's cash flow item
     * master id and long number, its interior dimension and its common dimension values.
     */
    protected static final String selectFields = "entryentity.cashflowitem.masterid ctmasterid," +
            "entryentity.cashflowitem.longnumber longnumber," +
            "entryentity.interiorassgrp.id interId," +
            "entryentity.interiorassgrp.name interName," +
            "entryentity.commonassgrp.fbasedataid commonbasedata";

    /**
     * 导入数据
     *
     * @param beforeImportDataEventArgs 导入参数
     */
    @Override
    public void beforeImportData(BeforeImportDataEventArgs beforeImportDataEventArgs) {
        Map<String, Object> sourceData = beforeImportDataEventArgs.getSourceData();
        LOG.info("IctImportCfHandler before is sourceData:{}", sourceData);
        IctAccountImportInfo cfInfo = new IctAccountImportInfo(sourceData);
        cfInfo.setVerifyType(VerifyType.CF);
        //凭证类型
        IctImportUtil.setVoucherType(sourceData, cfInfo);
        //内部异常处理，对账方案、现金流量项目
        checkInsideException(cfInfo, sourceData);
        //会计期间
        IctImportUtil.setPeriodByBookeddate(sourceData, cfInfo);
        //初始化金额、本位币、币别
        IctImportUtil.setCurrencyCfAmt(sourceData, cfInfo);
        //根据对账方案校验现金流量项目、核算维度
        reconciliationSchema(cfInfo, sourceData);
        //校验本位币
        baseCurrency(cfInfo);
        //管理组织根据核算维度的组织维度进行统一
        IctImportUtil.setOporgByAssgrp(sourceData, cfInfo);
        //来源系统默认为导入
        sourceData.put("sourcesys", "import");
        // 设置折算金额与折算币别
        sourceData.put("isconvert", "0");
        // No conversion is applied on import: isconvert is "0", and the converted amount,
        // converted balance and converted currency copy the imported amount and currency.
        sourceData.put("convertamtbal", cfInfo.getAmt());
        sourceData.put("convertamt", cfInfo.getAmt());
        sourceData.put("concurrency", sourceData.get("currency"));
        IctImportUtil.setVchIdAndVchEntryId(sourceData, "t_ict_relcfrecord");
        LOG.info("IctImportCfHandler after is sourceData:{}", sourceData);
    }

    private void baseCurrency(IctAccountImportInfo cfInfo) {
        // Takes the base currency from the org's account book for the imported book type and
        // compares that currency's number with the imported currency number. Any difference
        // throws, including a missing imported number.
        AccountBookInfo book = AccSysUtil.getBookFromAccSys(cfInfo.getOrgId(), cfInfo.getBookTypeId());
        // 判断当前组织的本位币是否与填入的一致
        QFBuilder currencyIdBuilder = new QFBuilder("id", "=", book.getBaseCurrencyId());
        DynamicObject curDynObj = BusinessDataServiceHelper.loadSingleFromCache("bd_currency",
                "number", currencyIdBuilder.toArray());
        String curNumber = curDynObj.getString("number");
        if (!curNumber.equals(cfInfo.getCurrencyNumber())) {
            throw new KDBizException(ResManager.loadKDString("该组织的本位币与填入的不匹配，请查看该组织的本位币再重新填入。",
                    "IctAccountImportInfo_8", FI_ICT_FORMPLUGIN));
        }
    }

    /**
     * 根据对账方案校验导入的现金流量项目，并匹配对账方案的核算维度
     */
    private void reconciliationSchema(IctAccountImportInfo cfInfo, Map<String, Object> sourceData) {
        DynamicObjectCollection schemaDs = QueryServiceHelper.query("ict_verifyscheme",
                selectFields, new QFilter("number", "=", cfInfo.getSchemeNumber()).toArray());
        Map<String, Map<String, String>> assgrpMap = cfInfo.getAssgrpInfoMap();
        // 收集对账方案的公共核算维度
        Set<Long> commonassgrpSet = new HashSet<>(schemaDs.size());
        for (DynamicObject dyn : schemaDs) {
            commonassgrpSet.add(dyn.getLong("commonbasedata"));
        }
        IctImportUtil.setCommonAssgrp(commonassgrpSet, cfInfo, sourceData);
        // 查询组织在该期间的所有现金流量项目
        Long periodId = Long.valueOf(((Map<String, Object>) sourceData.get("period")).get("id") + "");
        // The filter item -> true keeps every cash flow item the service returns for the org and
        // period.
        List<CashFlowItemVO> allCashFlowItems = BDGLServiceFactory.getService(ICashFlowItemService.class).loadByOrgs(
                Collections.singletonList(cfInfo.getOrgId()), periodId, item -> true);
        for (DynamicObject row : schemaDs) {
            // 当前对账方案分录的现金流量长编码
            String longNumber = row.getString("longnumber");
            boolean cfItemMatched = false;
            // A scheme entry covers the import when some item whose long number starts with the
            // entry's long number has the imported master id. Example: with entry long number "01"
            // and items "01" and "01.02" having masters 5 and 9, importing master 9 matches
            // through "01.02".
            for (CashFlowItemVO item : allCashFlowItems) {
                if (!item.getLongNumber().startsWith(longNumber)) {
                    continue;
                }
                // 对账方案现金流量及其下级中包含导入的现金流量，说明匹配成功
                if (Objects.equals(item.getMasterId(), cfInfo.getCashflowitemId())) {
                    cfItemMatched = true;
                    break;
                }
            }
            // Entries that do not cover the import are skipped. The first covering entry decides
            // the result, and a missing dimension name there throws without trying later entries.
            if (!cfItemMatched) {
                continue;
            }
            // 匹配到当前的现金流量
            String interName = row.getString("interName");
            // assgrpMap is keyed by dimension name; the entry's interior dimension name must be
            // present before its id and the imported number are recorded.
            Map<String, String> assgrpValue = assgrpMap.get(interName);
            if (assgrpValue != null) {
                cfInfo.setInteriorassgrp(row.getLong("interId"));
                cfInfo.setAssgrpNumber(assgrpValue.get("number"));
                return;
            }
            throw new KDBizException(ResManager.loadKDString("导入的所有核算维度与对账方案的核算维度不匹配。",
                    "IctImportHandler_0", FI_ICT_FORMPLUGIN, new Object[0]));
        }
        // Reached when no scheme entry covers the imported item, which includes the case where the
        // scheme number finds no rows.
        throw new KDBizException(String.format(
                ResManager.loadKDString("导入的现金流量项目【%s】与对账方案的现金流量项目不匹配。",
                        "IctImportCfHandler_0", FI_ICT_FORMPLUGIN, new Object[0]),
                cfInfo.getCashflowitemNumber()));

    }

    /**
     * Turns the imported cash flow item number into a master id, searching only the items the org
     * can see through the base data filter. If no item matches, the row fails. The master id, not
     * the row id, is stored both as the id in sourceData's cashflowitem map and in cfInfo, where
     * reconciliationSchema compares it with CashFlowItemVO master ids.
     */
    private void checkInsideException(IctAccountImportInfo cfInfo, Map<String, Object> sourceData) {
        //校验对账方案
        IctImportUtil.checkReconScheme(cfInfo);
        //获取组织可用的现金流量项目主键
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("gl_cashflowitem", cfInfo.getOrgId());
        DynamicObjectCollection cashflowitems = QueryServiceHelper.query("gl_cashflowitem", "masterid,isassist",
                new QFilter[]{baseDataFilter});
        List<Long> cfMasterIds = new ArrayList<>(cashflowitems.size());
        cashflowitems.forEach((value) -> {
            cfMasterIds.add(value.getLong("masterid"));
        });
        QFilter cfIdsFilter = new QFilter("masterid", "in", cfMasterIds);
        cfIdsFilter.and(new QFilter("number", "=", cfInfo.getCashflowitemNumber()));
        //按编码获取现金流量项目
        DynamicObject dynCf = BusinessDataServiceHelper.loadSingleFromCache("gl_cashflowitem",
                "masterid", cfIdsFilter.toArray());
        if (Objects.isNull(dynCf)) {
            throw new KDBizException(String.format(ResManager.loadKDString("当前现金流量编码【%s】不存在，请重新替换编码。",
                    "IctImportCfHandler_1", FI_ICT_FORMPLUGIN, new Object[0]), cfInfo.getCashflowitemNumber()));
        }
        Map<String, Object> cashflowitemMap = (Map<String, Object>) sourceData.get("cashflowitem");
        cashflowitemMap.put("id", dynCf.getLong("masterid"));
        sourceData.put("cashflowitem", cashflowitemMap);
        cfInfo.setCashflowitemId(dynCf.getLong("masterid"));
    }
}
