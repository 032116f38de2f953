/*
 * Integration tests for the custom repository's five queries, run against a database seeded before
 * each test. insertRows writes tenants, abilities, catalogs, catalog links and six identifiers
 * through native inserts. Each test then checks one query's rows, counts, order, or the rows it
 * leaves out. row looks up maps from the aggregate queries by key, and ids reduces entity lists to
 * their ids.
 */
package com.ai.bmg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.repository.BizIdentifierRepositoryCustom;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.annotation.Transactional;

/** Each test runs in a transaction that is rolled back, on rows of its own ids and of the year 1901. */
@SpringBootTest
@Transactional
class BizIdentifierRepositoryCustomTest {

    /**
     * Ids for the seeded tenants, abilities and catalogs; identifier ids are 900000000 plus their
     * row number, so they never coincide with these.
     */
    static final long T = 900001, T2 = 900002, A1 = 900010, A2 = 900011, A3 = 900012, A4 = 900013, C1 = 900100, C2 = 900101;

    @Autowired
    BizIdentifierRepositoryCustom repository;

    @PersistenceContext
    EntityManager entityManager;

    @BeforeEach
    void insertRows() {
        insert("bp_tenant", T, "Acme", 1);
        insert("bp_tenant", T2, "Globex", 0);
        insert("bp_ability", A1, "PAY", "Payment", 1, 1, "1.0", 7, 1, "1900-06-01");
        insert("bp_ability", A2, "SMS", "Send SMS", 2, 1, "1.0", 7, 1, "1900-06-01");
        insert("bp_ability", A3, "OLD", "Retired", 1, 0, "0.1", 7, 0, "1900-06-01");
        insert("bp_ability", A4, "MAIL", "Mail", 1, 1, "1.0", 7, 1, "1900-06-01");
        insert("bp_ability_catalog", C1, "Messaging", 1);
        insert("bp_ability_catalog", C2, "Archive", 0);
        // C1 links A1, A2 and A4, and C2 links only A1; the per-catalog counts depend on these
        // links.
        insert("bp_catalog_abilities", C1, A1, 1);
        insert("bp_catalog_abilities", C1, A2, 1);
        insert("bp_catalog_abilities", C1, A4, 1);
        insert("bp_catalog_abilities", C2, A1, 1);
        // id, tenant, ability, data_status, create_date and done_date
        identifier(1, T, A2, 1, "1901-01-01 09:10:00");
        identifier(2, T, A2, 1, "1901-01-02 09:50:00");
        identifier(3, T, A1, 1, "1901-01-02 14:00:00");
        // Identifier 4 is the only inactive one: the unfiltered lookup still returns it, while
        // every count skips it.
        identifier(4, T, A4, 0, "1901-01-01 14:00:00");
        identifier(5, T2, A2, 1, "1901-01-03 09:00:00");
        // Identifier 6 is active but sits on A3, so the tenant count includes it, while the
        // per-ability list, which drops A3, does not.
        identifier(6, T, A3, 1, "1901-01-03 09:00:00");
    }

    @Test
    void findByTenantIdAndAbilityIdInGivesTheTenantsIdentifiersOnTheAbilitiesNewestFirst() {
        // T's identifiers on A1 and A2 are 1, 2 and 3, because 5 belongs to T2. Ordered newest
        // first: 3 at 14:00 on the second day, then 2 at 09:50 that day, then 1 on the first day.
        assertEquals(List.of(900000003L, 900000002L, 900000001L), ids(repository.findByTenantIdAndAbilityIdIn(T, List.of(A1, A2))));
    }

    @Test
    void findByDataStatusGroupByAbilityIdGivesEachAbilityWithItsCountHighestFirst() {
        List<Map> rows = repository.findByDataStatusGroupByAbilityId();
        Map sms = row(rows, "ABILITY_ID", A2);
        // 2: the identifier of the inactive tenant T2 is left out
        assertEquals(List.of(A2, "SMS", "Send SMS", 2L, 1L, 2L), List.of(sms.get("ABILITY_ID"), sms.get("ABILITY_CODE"),
                sms.get("ABILITY_NAME"), sms.get("ABILITY_TYPE"), sms.get("STATUS"), sms.get("COUNTS")));
        // SMS, with count 2, must come before Payment, with count 1, which checks that the counts
        // are in descending order.
        assertTrue(rows.indexOf(sms) < rows.indexOf(row(rows, "ABILITY_ID", A1)));
    }

    @Test
    void findCountAndNameGroupByTenantIdGivesEachTenantsActiveCountAndName() {
        // 4: identifier 4 is inactive
        assertEquals(Map.of("COUNT", 4L, "TENANT_ID", T, "NAME", "Acme"), row(repository.findCountAndNameGroupByTenantId(), "TENANT_ID", T));
    }

    @Test
    void findCountAndNameByTenantIdGroupByAbilityCatalogIdCountsTheTenantsAbilitiesPerCatalog() {
        // 2: A4 has only the inactive identifier 4
        assertEquals(Map.of("COUNT", 2L, "ABILITY_CATALOG_ID", C1, "NAME", "Messaging"),
                row(repository.findCountAndNameByTenantIdGroupByAbilityCatalogId(T), "ABILITY_CATALOG_ID", C1));
    }

    /**
     * TIME comes back as text without a leading zero, and the expected list puts hour 9 before
     * hour 14.
     */
    @Test
    void findCountAndTimeGroupByHourCountsByHourOfDayBothEndsIncluded() {
        // Hour 9 joins two days; identifiers 1 and 3 stand on the two ends; the inactive 4 is not counted.
        assertEquals(List.of(Map.of("COUNT", 2L, "TIME", "9"), Map.of("COUNT", 1L, "TIME", "14")),
                repository.findCountAndTimeGroupByHour("1901-01-01 09:10:00", "1901-01-02 14:00:00"));
    }

    @Test
    void nullAndEmptyAbilityListsLeaveTheFilterOff() {
        // With no ability filter, all five of T's identifiers come back, including the inactive 4
        // and 6 on A3, still newest first.
        List<Long> all = List.of(900000006L, 900000003L, 900000002L, 900000004L, 900000001L);
        assertEquals(all, ids(repository.findByTenantIdAndAbilityIdIn(T, null)));
        assertEquals(all, ids(repository.findByTenantIdAndAbilityIdIn(T, List.of())));
    }

    @Test
    void abilitiesThatAreInactiveOrHaveOnlyInactiveIdentifiersAreLeftOut() {
        List<Map> rows = repository.findByDataStatusGroupByAbilityId();
        // A3 is absent even though identifier 6 on it is active; A4 is absent because its only
        // identifier, 4, is inactive.
        assertNull(row(rows, "ABILITY_ID", A3));
        assertNull(row(rows, "ABILITY_ID", A4));
    }

    @Test
    void tenantsAndCatalogsWithoutAnActiveRowHaveNoName() {
        Map tenant = row(repository.findCountAndNameGroupByTenantId(), "TENANT_ID", T2);
        Map catalog = row(repository.findCountAndNameByTenantIdGroupByAbilityCatalogId(T), "ABILITY_CATALOG_ID", C2);
        // T2 still counts its identifier 5, and C2 still counts its link to A1, so each count is
        // 1.
        assertEquals(1L, tenant.get("COUNT"));
        assertEquals(1L, catalog.get("COUNT"));
        // The maps must have no NAME key at all; a NAME key holding null would fail this check.
        assertFalse(tenant.containsKey("NAME") || catalog.containsKey("NAME"));
    }

    private void identifier(long id, long tenantId, long abilityId, int dataStatus, String date) {
        // Create date and done date get the same text, so ordering and hour grouping see a single
        // timestamp per row.
        insert("bp_biz_identifier", 900000000L + id, tenantId, abilityId, dataStatus, date, date);
    }

    private void insert(String table, Object... values) {
        // Builds "insert into <table> values (?1,...,?n)" with one positional parameter per value,
        // so the values must follow the table's column order and fill every column.
        Query query = entityManager.createNativeQuery("insert into " + table + " values ("
                + IntStream.rangeClosed(1, values.length).mapToObj(i -> "?" + i).collect(Collectors.joining(",")) + ")");
        for (int i = 0; i < values.length; i++) {
            query.setParameter(i + 1, values[i]);
        }
        // executeUpdate needs an active transaction, which the class-level @Transactional
        // provides.
        query.executeUpdate();
    }

    private static List<Long> ids(List<BizIdentifier> bizIdentifiers) {
        return bizIdentifiers.stream().map(BizIdentifier::getBizIdentifierId).collect(Collectors.toList());
    }

    private static Map row(List<Map> rows, String key, long id) {
        // Matches only when the map holds a Long equal to id, since Long.equals returns false for
        // any other number type; returns null when no row matches, which the leave-out test
        // asserts.
        return rows.stream().filter(map -> Long.valueOf(id).equals(map.get(key))).findFirst().orElse(null);
    }
}
