/*
 * Implements those queries against the JPA EntityManager. The entity lookup builds a Criteria
 * query, while the four statistics methods run native SQL and turn each Object[] row into its own
 * HashMap, skipping null columns so a missing key means a null value. Every statistics query
 * counts only identifiers with data_status 1. Each method returns an empty list when nothing
 * matches. Numeric columns are cast to BigInteger or Integer, so the types the JDBC driver returns
 * for them must match those casts or a ClassCastException is thrown.
 */
package com.ai.bmg.biz_identifier.repository;

import com.ai.bmg.biz_identifier.model.BizIdentifier;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.stereotype.Service;

@Service
public class BizIdentifierRepositoryCustomImpl implements BizIdentifierRepositoryCustom {

    /**
     * Container-injected persistence context used by all five methods; none of them opens or
     * closes it.
     */
    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public List<BizIdentifier> findByTenantIdAndAbilityIdIn(Long tenantId, List<Long> abilityIds) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<BizIdentifier> query = cb.createQuery(BizIdentifier.class);
        Root<BizIdentifier> root = query.from(BizIdentifier.class);

        List<Predicate> predicates = new ArrayList<Predicate>();
        predicates.add(cb.equal(root.get("tenantId"),tenantId));
        // A null or empty id list adds no ability filter, so the result is then every identifier
        // of the tenant.
        if(null != abilityIds && abilityIds.isEmpty()==false){
            predicates.add(root.get("bizAbilityId").in(abilityIds));
        }
        query.where(cb.and(predicates.toArray(new Predicate[]{})));
        // Results come back newest doneDate first.
        query.orderBy(cb.desc(root.get("doneDate")));

        return entityManager.createQuery(query).getResultList();
    }


    /**
     * 根据能力性质和标识状态
     *
     * @return
     */
    @Override
    public List<Map> findByDataStatusGroupByAbilityId(){

        // The inner query counts, per ability, identifiers whose own row, tenant and ability all
        // have data_status 1. The outer join to bp_ability then adds the ability's columns, so
        // abilities without such identifiers are left out. Example: ability 7 with three active
        // identifiers, one under an inactive tenant, yields COUNTS 2.
        String sql = "SELECT m.ability_id,m.code,m.name,m.source,m.status,m.version,m.op_id,m.data_status,m.done_date,n.counts from bp_ability m ," +
                "(  SELECT count(*) counts,t1.biz_ability_id from bp_biz_identifier t1,bp_tenant t2,bp_ability t3  " +
                "WHERE t1.tenant_id = t2.tenant_id AND t1.biz_ability_id = t3.ability_id AND t1.data_status = 1 AND t2.data_status = 1 AND t3.data_status = 1 " +
                "GROUP BY t1.biz_ability_id ORDER BY counts desc )n WHERE m.ability_id = n.biz_ability_id ORDER BY n.counts desc " ;


        List list = entityManager.createNativeQuery(sql).getResultList();

        List<Map> retList = new ArrayList<>() ;

        if(null != list && list.size() > 0){
            Map map = new HashMap<>() ;
            for(Object obj: list){
                if(obj instanceof Object[]){
                    Object[] arr = (Object[])obj;
                    // A new map per row is required; reusing the one made before the loop would
                    // make every list entry the same map holding the last row's values.
                    map = new HashMap<>() ;

                    // Indexes follow the SELECT column order above; a null column leaves its key
                    // out instead of storing null.
                    if( arr[0] != null ) map.put("ABILITY_ID",((BigInteger) arr[0]).longValue());
                    if( arr[1] != null ) map.put("ABILITY_CODE",arr[1].toString());
                    if( arr[2] != null ) map.put("ABILITY_NAME",arr[2].toString());
                    if( arr[3] != null ) map.put("ABILITY_TYPE",((Integer)arr[3]).longValue());
                    if( arr[4] != null ) map.put("STATUS",((Integer)arr[4]).longValue());
                    if( arr[5] != null ) map.put("VERSION",arr[5].toString());
                    if( arr[6] != null ) map.put("OPID",arr[6].toString());
                    if( arr[7] != null ) map.put("DATE_STATUS",arr[7].toString());
                    if( arr[8] != null ) map.put("DONE_DATE",arr[8].toString());
                    if( arr[9] != null ) map.put("COUNTS",((BigInteger)arr[9]).longValue());

                    retList.add(map);
                }
            }
        }
        return  retList;
    }



    /**
     * 查询各租户的标识数及租户名称
     *
     * @return
     */
    @Override
    public List<Map> findCountAndNameGroupByTenantId(){


        // m.* expands to count then tenant_id, and n.name comes third, matching arr[0] to arr[2].
        // The left join keeps tenants whose bp_tenant row is missing or inactive; their maps then
        // have no NAME key.
        String sql = "select m.*,n.name from " +
                "( select count(*)count ,tenant_id from bp_biz_identifier where data_status = 1 group by tenant_id) m " +
                "left join bp_tenant n on m.tenant_id = n.tenant_id and n.data_status =1 ";


        List list = entityManager.createNativeQuery(sql).getResultList();

        List<Map> retList = new ArrayList<> () ;
        if(null != list && list.size() > 0){


            Map map = new HashMap<>() ;
            for(Object obj : list) {
                if (obj instanceof Object[]){
                    Object[] arr = (Object[]) obj ;
                    map = new HashMap<>() ;
                    if( arr[0] != null ) map.put("COUNT",((BigInteger)arr[0]).longValue()) ;
                    if( arr[1] != null ) map.put("TENANT_ID",((BigInteger)arr[1]).longValue()) ;
                    if( arr[2] != null ) map.put("NAME",arr[2].toString()) ;

                    retList.add(map);
                }
            }
        }
        return retList ;
    }


    /**
     * 根据租户查询拥有的能力目录数及名称
     *
     * @param tenantId
     * @return
     */
    @Override
    public List<Map> findCountAndNameByTenantIdGroupByAbilityCatalogId(Long tenantId)
    {

        // Counts catalog links per catalog for the abilities the tenant has active identifiers
        // for. The IN subquery collapses duplicates, so an ability with five identifiers still
        // counts once per catalog. Abilities A and B both in catalog 3 give COUNT 2. A null
        // tenantId renders as tenant_id = null, which matches nothing and yields an empty list.
        String sql = "select m.*,n.name from" +
                "( select count(*) count,ability_catalog_id from bp_catalog_abilities where " +
                "ability_id in(select biz_ability_id from bp_biz_identifier where tenant_id = "+tenantId+" and data_status=1) " +
                "and data_status=1 group by ability_catalog_id) m " +
                "left join bp_ability_catalog n on m.ability_catalog_id = n.ability_catalog_id and n.data_status=1 " ;

        List list = entityManager.createNativeQuery(sql).getResultList() ;

        List<Map> retList = new ArrayList<> () ;

        if(null != list && list.size() > 0){
            Map map = new HashMap<>() ;
            for(Object obj : list){
                if(obj instanceof Object[]){
                    Object[] arr = ( Object[] )obj ;

                    map = new HashMap<>() ;
                    if( arr[0] != null )  map.put("COUNT",((BigInteger)arr[0]).longValue());
                    // Catalog ids are read as BigInteger like the count; NAME is absent when the
                    // joined catalog row is missing or inactive.
                    if( arr[1] != null )  map.put("ABILITY_CATALOG_ID",((BigInteger)arr[1]).longValue());
                    if( arr[2] != null ) map.put("NAME",arr[2].toString());

                    retList.add(map) ;
                }
            }
        }
        return retList ;

    }


    /**
     * 查询某段时间内按小时统计标识产生数量
     *
     * @param startDate
     * @param endDate
     * @return
     */
    @Override
    public List<Map> findCountAndTimeGroupByHour(String startDate,String endDate) {


        // BETWEEN includes both ends, and the dates are bound as strings for the database to
        // compare with create_date. HOUR() yields 0 to 23 and merges days: rows at 09:15 on two
        // different days both add to hour 9. Hours without rows are absent from the result rather
        // than returned with COUNT 0.
        String sql = "select count(*) count,hour(create_date) time from bp_biz_identifier where " +
        "create_date between ?1 and ?2 and data_status='1'" +
        "group by hour(create_date) " +
        "order by hour(create_date) asc";

        List list = entityManager.createNativeQuery(sql)
                .setParameter(1, startDate)
                .setParameter(2, endDate)
                .getResultList();

        List<Map> retList = new ArrayList<> () ;

        if(null != list && list.size() > 0){
            Map map = new HashMap<>() ;
            for(Object obj : list){
                if(obj instanceof Object[]){
                    Object[] arr = (Object[]) obj ;
                    map = new HashMap<>() ;

                    if( arr[0] != null ) map.put("COUNT",((BigInteger)arr[0]).longValue()) ;
                    // The hour is kept as its string form rather than as a number.
                    if( arr[1] != null ) map.put("TIME",arr[1].toString());
                    retList.add(map);
                }
            }
        }
        return retList ;

    }

}
