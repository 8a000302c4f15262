-- Derby tables of the reports, BJ order and EBI jobs that ei-derby.sql doesn't hold; run after it,
-- connected as the user whose schema holds ei-derby.sql's tables (FENVATRA in config/).
CREATE TABLE BJ_STORE_CROSS_REF (FENVATRA_LOCATION VARCHAR(3) NOT NULL, BJSTORE VARCHAR(10) NOT NULL PRIMARY KEY);

CREATE TABLE EBI."ApplicationEndpoints" ("attributeValue1" VARCHAR(255));
