/*
 * Imports single rows through the host into the account and cash flow record forms, then checks
 * the fields the importer fills and the messages it rejects rows with. acctRow builds a complete
 * account row on org A with scheme S01, book type ZZB, account table T01, account 1122.01, a USD
 * amount of 100 and two dimension values. cfRow starts from that row and switches to scheme S02, a
 * cash flow item, CNY, an amount of 50 and one dimension. HostTestCase reseeds the data before
 * each test, so rows imported in one test never reach another.
 */
package kd.fi.ict.formplugin.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.exception.KDBizException;
import kd.fi.ict.HostTestCase;

class ImportHandlerTest extends HostTestCase {

    /**
     * A base data reference given by number only, as an import row gives it; the map is mutable so
     * a test can add a name.
     */
    private static Map<String, Object> ref(String number) {
        Map<String, Object> map = new HashMap<>();
        map.put("number", number);
        return map;
    }

    /**
     * Pairs alternate between a String key and a value and are put after the defaults, so they
     * replace them; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> acctRow(Object... pairs) {
        Map<String, Object> row = new HashMap<>();
        row.put("org", ref("A"));
        row.put("reconscheme", ref("S01"));
        row.put("booktype", ref("ZZB"));
        row.put("accounttable", ref("T01"));
        row.put("account", ref("1122.01"));
        row.put("vouchertype", ref("JZ"));
        row.put("currency", ref("USD"));
        row.put("amt", "100");
        row.put("bookeddate", "2026-01-15");
        Map<String, Object> assgrp = new HashMap<>();
        assgrp.put("客户", Map.of("number", "CUSB", "name", "B客户"));
        assgrp.put("部门", Map.of("number", "B", "name", "B公司"));
        row.put("assgrp", assgrp);
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * The base row's overrides are applied first and the caller's after, so a caller can still
     * replace the scheme, currency or dimensions.
     */
    private static Map<String, Object> cfRow(Object... pairs) {
        Map<String, Object> row = acctRow("reconscheme", ref("S02"), "cashflowitem", ref("CF0101"), "currency", ref("CNY"),
                "amt", "50", "assgrp", Map.of("客户", Map.of("number", "CUSB", "name", "B客户")));
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * Reads the id the importer filled into a reference field; a missing field ends in
     * NullPointerException.
     */
    private static Object id(Map<String, Object> row, String field) {
        return ((Map<?, ?>) row.get(field)).get("id");
    }

    /**
     * Returns the KDBizException message, so a test can compare a whole message or only its start
     * where the message embeds variable text.
     */
    private static String rejected(String formId, Map<String, Object> row) {
        return assertThrows(KDBizException.class, () -> Host.importRow(formId, row)).getMessage();
    }

    @Test
    void importsAccountRow() {
        // The default row: 100 USD at the looked-up rate 7.1 gives a local amount of 710, and both
        // balances start at the full amounts.
        Map<String, Object> row = Host.importRow("ict_relacctrecord", acctRow());
        assertEquals(60L, id(row, "vouchertype"));
        assertEquals(302L, id(row, "period"));
        assertEquals(302L, id(row, "ori_period"));
        assertEquals(401L, id(row, "account"));
        assertEquals(80L, id(row, "interiorassgrp"));
        assertEquals("CUSB", row.get("assgrpnumber"));
        assertEquals("f0002=81", row.get("commonassgrp"));
        assertEquals(1L, id(row, "currencyloc"));
        assertEquals(0, new BigDecimal("7.1").compareTo((BigDecimal) row.get("localrate")));
        assertEquals(0, new BigDecimal("710").compareTo((BigDecimal) row.get("amtloc")));
        assertEquals(0, new BigDecimal("710").compareTo((BigDecimal) row.get("amtballoc")));
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) row.get("amtbal")));
        // The opposite org follows the dimension value: CUSB here resolves to org B (102), while
        // CUSA in a later test resolves to 101.
        assertEquals(102L, id(row, "oporg"));
        assertEquals("B", ((Map<?, ?>) row.get("oporg")).get("number"));
        assertEquals("import", row.get("sourcesys"));
        assertEquals("0", row.get("status"));
        // Voucher and voucher entry both take the imported row's own id.
        assertEquals(row.get("id"), row.get("voucherid"));
        assertEquals(row.get("id"), row.get("voucherentry"));
    }

    /**
     * Four ways to reach the local amount: CNY, org A's local currency, gets rate 1; amtloc 700
     * alone gives rate 700 / 100 = 7; rate 7 alone gives 100 × 7 = 700; with both given, 690 and
     * the string "7" are kept as typed.
     */
    @Test
    void localAmountCases() {
        Map<String, Object> base = Host.importRow("ict_relacctrecord", acctRow("currency", ref("CNY")));
        assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) base.get("localrate")));
        Map<String, Object> amtloc = Host.importRow("ict_relacctrecord", acctRow("amtloc", "700"));
        assertEquals(0, new BigDecimal("7").compareTo((BigDecimal) amtloc.get("localrate")));
        assertEquals(0, new BigDecimal("700").compareTo((BigDecimal) amtloc.get("amtballoc")));
        Map<String, Object> rate = Host.importRow("ict_relacctrecord", acctRow("localrate", "7"));
        assertEquals(0, new BigDecimal("700").compareTo((BigDecimal) rate.get("amtloc")));
        assertEquals(1L, id(rate, "currencyloc"));
        Map<String, Object> both = Host.importRow("ict_relacctrecord", acctRow("localrate", "7", "amtloc", "690"));
        assertEquals(0, new BigDecimal("690").compareTo((BigDecimal) both.get("amtballoc")));
        assertEquals("7", both.get("localrate"));
    }

    /**
     * The second row's org B has a different local currency (id 2), so CNY converts at 0.14 and
     * CUSA resolves opposite org 101; lookups from the first row must not carry over. The final
     * T02 rejection shows scheme S01's table check still applies afterwards.
     */
    @Test
    void rowsInOneThreadKeepTheirOwnCaches() {
        Map<String, Object> first = Host.importRow("ict_relacctrecord", acctRow());
        Map<String, Object> second = Host.importRow("ict_relacctrecord", acctRow("org", ref("B"), "currency", ref("CNY"),
                "assgrp", Map.of("客户", Map.of("number", "CUSA", "name", "A客户"))));
        assertEquals(1L, id(first, "currencyloc"));
        assertEquals(2L, id(second, "currencyloc"));
        assertEquals(0, new BigDecimal("0.14").compareTo((BigDecimal) second.get("localrate")));
        assertEquals(101L, id(second, "oporg"));
        assertTrue(rejected("ict_relacctrecord", acctRow("accounttable", ref("T02"))).startsWith("导入的科目表编码【T02】"));
    }

    /**
     * 2000 / 300 = 6.666…, kept to ten decimal places with the last digit rounded up; assertEquals
     * on a BigDecimal also fixes that scale.
     */
    @Test
    void localAmountNotAMultipleOfAmountGivesRoundedRate() {
        Map<String, Object> row = Host.importRow("ict_relacctrecord", acctRow("amt", "300", "amtloc", "2000"));
        assertEquals(new BigDecimal("6.6666666667"), row.get("localrate"));
        assertEquals(0, new BigDecimal("2000").compareTo((BigDecimal) row.get("amtballoc")));
    }

    /**
     * S03 accepts T02 and S01 accepts T01; after rows alternate between the two schemes, an S03
     * row with the default T01 is still rejected, so each row is checked against its own scheme.
     */
    @Test
    void rowsOfTwoSchemesInOneThreadAreCheckedAgainstTheirOwnScheme() {
        Map<String, Object> other = acctRow("reconscheme", ref("S03"), "accounttable", ref("T02"));
        Host.importRow("ict_relacctrecord", acctRow());
        Host.importRow("ict_relacctrecord", other);
        Host.importRow("ict_relacctrecord", acctRow());
        assertTrue(rejected("ict_relacctrecord", acctRow("reconscheme", ref("S03"))).startsWith("导入的科目表编码【T01】"));
    }

    /**
     * Each line breaks one field of an otherwise valid account row and expects that row alone to
     * be refused.
     */
    @Test
    void rejectsBadAccountRows() {
        String form = "ict_relacctrecord";
        assertTrue(rejected(form, acctRow("org", ref("ZZ"))).startsWith("找不到编码为：【ZZ】的组织"));
        Map<String, Object> named = ref("A");
        named.put("name", "X公司");
        assertEquals("核算组织名称【X公司】与核算组织编码【A】不匹配。", rejected(form, acctRow("org", named)));
        assertTrue(rejected(form, acctRow("reconscheme", ref("S99"))).startsWith("导入的对账方案编码【S99】"));
        assertTrue(rejected(form, acctRow("accounttable", ref("T02"))).startsWith("导入的科目表编码【T02】"));
        // QT fails the book type lookup itself, while FZB passes it but matches no book of org A.
        assertEquals("账簿类型不存在（编码：QT）或没有在“系统参数”中配置。", rejected(form, acctRow("booktype", ref("QT"))));
        assertEquals("导入的组织和账簿类型没有匹配到对应的账簿。", rejected(form, acctRow("booktype", ref("FZB"))));
        assertEquals("记账日期“2030-01-01”没有匹配到对应的期间。", rejected(form, acctRow("bookeddate", "2030-01-01")));
        // 2025-12-15 falls in a period, but an earlier one than the start period the message
        // names.
        assertTrue(rejected(form, acctRow("bookeddate", "2025-12-15")).startsWith("记账日期所在的期间不能小于"));
        assertEquals("科目编码为：【9999】填写不正确。", rejected(form, acctRow("account", ref("9999"))));
        // 9999 is no account at all, while 6001 exists but lies outside scheme S01's accounts.
        assertTrue(rejected(form, acctRow("account", ref("6001"))).startsWith("导入的科目编码【6001】"));
        assertEquals("导入的所有核算维度与对账方案的核算维度不匹配。",
                rejected(form, acctRow("assgrp", Map.of("部门", Map.of("number", "B", "name", "B公司")))));
        assertEquals("原币金额不能为0。", rejected(form, acctRow("amt", "0")));
        assertEquals("本位币金额不能为0。", rejected(form, acctRow("amtloc", "0")));
        assertEquals("本位币金额不能为非数字类型的值。", rejected(form, acctRow("amtloc", "x")));
        assertEquals("汇率不能为0。", rejected(form, acctRow("localrate", "0")));
        assertEquals("汇率不能为非数字类型的值。", rejected(form, acctRow("localrate", "x")));
        assertTrue(rejected(form, acctRow("assgrp", Map.of("客户", Map.of("number", "CUSX")))).startsWith("当前核算维度值编码【CUSX】没有对应"));
        // CUSA resolves to org A, which is the row's own org.
        assertTrue(rejected(form, acctRow("assgrp", Map.of("客户", Map.of("number", "CUSA")))).contains("与本方组织相同"));
    }

    /**
     * A cash flow row is not converted: isconvert is "0", convertamt equals the amount of 50, and
     * the conversion currency is the row's own.
     */
    @Test
    void importsCashFlowRow() {
        Map<String, Object> row = Host.importRow("ict_relcfrecord", cfRow());
        assertEquals(701L, id(row, "cashflowitem"));
        assertEquals(302L, id(row, "period"));
        assertEquals(80L, id(row, "interiorassgrp"));
        assertEquals(102L, id(row, "oporg"));
        assertEquals(0, new BigDecimal("50").compareTo((BigDecimal) row.get("amtbal")));
        assertEquals("0", row.get("isconvert"));
        assertEquals(0, new BigDecimal("50").compareTo((BigDecimal) row.get("convertamt")));
        assertEquals(row.get("currency"), row.get("concurrency"));
        assertEquals("import", row.get("sourcesys"));
        assertEquals(row.get("id"), row.get("voucherid"));
    }

    @Test
    void rejectsBadCashFlowRows() {
        String form = "ict_relcfrecord";
        // An empty org number still goes to the lookup and is refused, with the empty number shown
        // in the message.
        assertTrue(rejected(form, cfRow("org", ref(""))).startsWith("找不到编码为：【】的组织"));
        // CFX is no cash flow item, while CF02 exists but lies outside scheme S02.
        assertEquals("当前现金流量编码【CFX】不存在，请重新替换编码。", rejected(form, cfRow("cashflowitem", ref("CFX"))));
        assertEquals("导入的现金流量项目【CF02】与对账方案的现金流量项目不匹配。", rejected(form, cfRow("cashflowitem", ref("CF02"))));
        assertEquals("导入的所有核算维度与对账方案的核算维度不匹配。", rejected(form, cfRow("assgrp", Map.of())));
        // USD differs from org A's local currency; a cash flow row is refused for this, whereas an
        // account row converts at a rate.
        assertTrue(rejected(form, cfRow("currency", ref("USD"))).startsWith("该组织的本位币与填入的不匹配"));
    }
}
