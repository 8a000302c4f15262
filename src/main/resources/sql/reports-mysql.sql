-- MySQL (MariaDB) table of LawsonTools that no other schema file holds.
-- The staging order headers LawsonTools flags (stagingdb.properties).
CREATE TABLE IF NOT EXISTS ORH_OrderHeader (PurchaseOrderNumber VARCHAR(30), Partner VARCHAR(35),
  PurposeCode VARCHAR(2), SetID VARCHAR(6), USER_1 VARCHAR(30));
