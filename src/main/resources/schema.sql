CREATE TABLE IF NOT EXISTS bp_biz_identifier (
    biz_identifier_id BIGINT PRIMARY KEY,
    tenant_id BIGINT,
    biz_ability_id BIGINT,
    data_status INT,
    create_date DATETIME,
    done_date DATETIME
);

CREATE TABLE IF NOT EXISTS bp_tenant (
    tenant_id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    data_status INT
);

CREATE TABLE IF NOT EXISTS bp_ability (
    ability_id BIGINT PRIMARY KEY,
    code VARCHAR(255),
    name VARCHAR(255),
    source INT,
    status INT,
    version VARCHAR(255),
    op_id BIGINT,
    data_status INT,
    done_date DATETIME
);

CREATE TABLE IF NOT EXISTS bp_ability_catalog (
    ability_catalog_id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    data_status INT
);

CREATE TABLE IF NOT EXISTS bp_catalog_abilities (
    ability_catalog_id BIGINT,
    ability_id BIGINT,
    data_status INT,
    PRIMARY KEY (ability_catalog_id, ability_id)
);
