/*
 * A command-line runner that starts the application context and looks up the custom repository
 * bean. It prints the result of each of the bean's five queries for a given tenant, ability list
 * and time range. All arguments are read before the context starts, so a missing argument or a
 * non-numeric id fails with an exception before Spring runs.
 */
package com.ai.bmg;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.repository.BizIdentifierRepositoryCustom;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs the five calls with its arguments: tenantId, abilityIds (comma-separated, may be empty),
 * startDate, endDate.
 */
public class BizIdentifierExample {

    public static void main(String[] args) {
        Long tenantId = Long.valueOf(args[0]);
        List<Long> abilityIds = new ArrayList<>();
        // Splitting an empty argument gives one blank element, and the blank check skips it, so an
        // empty second argument yields an empty list; the tests show that an empty list turns the
        // ability filter off.
        for (String id : args[1].split(",")) {
            if (!id.isBlank()) abilityIds.add(Long.valueOf(id.trim()));
        }
        // try-with-resources closes the context once every query has printed, even if one of them
        // throws.
        try (ConfigurableApplicationContext context = SpringApplication.run(BmgApplication.class)) {
            BizIdentifierRepositoryCustom repository = context.getBean(BizIdentifierRepositoryCustom.class);
            for (BizIdentifier bizIdentifier : repository.findByTenantIdAndAbilityIdIn(tenantId, abilityIds)) {
                System.out.println("findByTenantIdAndAbilityIdIn: id=" + bizIdentifier.getBizIdentifierId()
                        + " tenant=" + bizIdentifier.getTenantId() + " ability=" + bizIdentifier.getBizAbilityId()
                        + " doneDate=" + bizIdentifier.getDoneDate());
            }
            System.out.println("findByDataStatusGroupByAbilityId: " + repository.findByDataStatusGroupByAbilityId());
            System.out.println("findCountAndNameGroupByTenantId: " + repository.findCountAndNameGroupByTenantId());
            System.out.println("findCountAndNameByTenantIdGroupByAbilityCatalogId: "
                    + repository.findCountAndNameByTenantIdGroupByAbilityCatalogId(tenantId));
            // The two range ends are passed through as text, in the same form the tests use, and
            // both ends are included.
            System.out.println("findCountAndTimeGroupByHour: " + repository.findCountAndTimeGroupByHour(args[2], args[3]));
        }
    }
}
