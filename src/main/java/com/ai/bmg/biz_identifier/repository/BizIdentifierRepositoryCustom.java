/*
 * Declares the custom query contract for business identifiers. It has one lookup that returns
 * entities by tenant, optionally narrowed to a list of ability ids. It also has four statistics
 * queries that each return rows as maps keyed by upper-case column names, grouped by ability,
 * tenant, ability catalog or hour.
 */
package com.ai.bmg.biz_identifier.repository;

import com.ai.bmg.biz_identifier.model.BizIdentifier;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface BizIdentifierRepositoryCustom {
    List<BizIdentifier> findByTenantIdAndAbilityIdIn(Long tenantId,List<Long> abilityIds);


    /**
     * 根据能力性质和标识状态
     *
     * @return
     */
    List<Map> findByDataStatusGroupByAbilityId();


    /**
     * 查询各租户的标识数及租户名称
     *
     * @return
     */
    List<Map> findCountAndNameGroupByTenantId();


    /**
     * 根据租户查询拥有的能力目录数及名称
     *
     * @param tenantId
     * @return
     */
    List<Map> findCountAndNameByTenantIdGroupByAbilityCatalogId(Long tenantId);


    /**
     * 查询某段时间内按小时统计标识产生数量
     *
     * @param startDate
     * @param endDate
     * @return
     */
    List<Map> findCountAndTimeGroupByHour(String startDate, String endDate);

}
