/*
 * Maps rows of the bp_biz_identifier table to an entity that has only getters. Each row holds an
 * identifier id as primary key, the tenant and ability it belongs to, and a done date read as a
 * java.util.Date.
 */
package com.ai.bmg.biz_identifier.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "bp_biz_identifier")
public class BizIdentifier {

    @Id
    private Long bizIdentifierId;

    private Long tenantId;

    private Long bizAbilityId;

    private Date doneDate;

    public Long getBizIdentifierId() {
        return bizIdentifierId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Long getBizAbilityId() {
        return bizAbilityId;
    }

    public Date getDoneDate() {
        return doneDate;
    }
}
