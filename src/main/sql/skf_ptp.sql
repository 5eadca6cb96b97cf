-- The bundled catalogue database (assets/skf_ptp.sqlite), built from this file by src/build/android.sh.
-- Its schema is every table and column that the SQL in DatabaseHelper, PTPService and Splash uses.
CREATE TABLE Language (LanguageId INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE ProductCategory (ProductCategoryId INTEGER PRIMARY KEY, Name TEXT, CategoryPicture TEXT NOT NULL);
CREATE TABLE ProductCategoryTranslation (ProductCategoryId INTEGER, LanguageId INTEGER, Text TEXT);
CREATE TABLE Product (ProductId INTEGER PRIMARY KEY, Designation TEXT, DesignationSearch TEXT, ProductCategoryId INTEGER);
CREATE TABLE OnlineProductType (OnlineProductTypeId INTEGER PRIMARY KEY, ProductCategoryId INTEGER, Name TEXT);
CREATE TABLE OnlineProductTypeTranslation (OnlineProductTypeId INTEGER, LanguageId INTEGER, Name TEXT);
CREATE TABLE OnlineLayoutGroup (OnlineLayoutGroupId INTEGER PRIMARY KEY, Description TEXT);
CREATE TABLE OnlineLayoutGroupTranslation (OnlineLayoutGroupId INTEGER, LanguageId INTEGER, Description TEXT);
CREATE TABLE OnlineProduct (ProductId INTEGER PRIMARY KEY, OnlineLayoutGroupId INTEGER, OnlineProductTypeId INTEGER, Pictures TEXT, Drawings TEXT);
CREATE TABLE Property (PropertyId INTEGER PRIMARY KEY, PropertyTypeId INTEGER, Name TEXT, Unit TEXT);
CREATE TABLE PropertyTranslation (PropertyId INTEGER, LanguageId INTEGER, Name TEXT);
CREATE TABLE OnlineLayoutGroupProperty (OnlineLayoutGroupId INTEGER, PropertyId INTEGER, Name TEXT, Ord INTEGER);
CREATE TABLE OnlineLayoutGroupPropertyTranslation (OnlineLayoutGroupId INTEGER, PropertyId INTEGER, LanguageId INTEGER, Name TEXT);
CREATE TABLE ProductPropertyFloat (ProductId INTEGER, PropertyId INTEGER, Value REAL);
CREATE TABLE ProductPropertyString (ProductId INTEGER, PropertyId INTEGER, Value TEXT);
CREATE TABLE ProductPropertyStringTranslation (ProductId INTEGER, PropertyId INTEGER, LanguageId INTEGER, Value TEXT);
CREATE TABLE OnlineCriteria (OnlineCriteriaId INTEGER PRIMARY KEY, OnlineCriteriaTypeId INTEGER, PropertyId INTEGER, Optional INTEGER, CustomName TEXT);
CREATE TABLE OnlineSearchConfigurationCriteria (OnlineProductTypeId INTEGER, OnlineSearchConfigurationId INTEGER, OnlineCriteriaId INTEGER, CriteriaOrd INTEGER);
CREATE TABLE OnlineCriteriaValue (OnlineCriteriaId INTEGER, ValueOrd INTEGER, Value TEXT, Text TEXT, OnlineProductTypeId INTEGER, OnlineSearchConfigurationId INTEGER);
CREATE TABLE Remarks (RemarksId INTEGER PRIMARY KEY, Text TEXT);
CREATE TABLE RemarksTranslation (RemarksId INTEGER, LanguageId INTEGER, Text TEXT);
CREATE TABLE ProductTypeRemarks (ProductTypeId INTEGER, RemarksId INTEGER);
CREATE TABLE OnlineCriteriaValueRemarks (OnlineCriteriaId INTEGER, ValueOrd INTEGER, RemarksId INTEGER);
CREATE TABLE Language_Message (RecordId INTEGER PRIMARY KEY, LngId INTEGER, MessageId INTEGER, StartDate TEXT, EndDate TEXT);
CREATE TABLE App_Version (LngId INTEGER PRIMARY KEY, Version INTEGER);

-- Ids 1 to 23 in the order that ShowMenu and LanguageModel map them.
INSERT INTO Language VALUES (1, 'English'), (2, 'Deutsch'), (3, 'Čeština'), (4, 'Slovenčina'), (5, 'Magyar'),
    (6, 'Polski'), (7, 'Русский'), (8, 'Română'), (9, 'Türkçe'), (10, 'Français'), (11, 'Español'), (12, 'Português'),
    (13, 'Srpski'), (14, 'Svenska'), (15, 'Norsk'), (16, 'Dansk'), (17, 'Italiano'), (18, 'Nederlands'), (19, 'Suomi'),
    (20, 'Hrvatski'), (21, 'Español (México)'), (22, '中文'), (23, 'Português (Brasil)');
INSERT INTO App_Version (LngId, Version) SELECT LanguageId, 0 FROM Language;

-- CategoryPicture gives the drawable name: lower case, without ".png" and spaces.
INSERT INTO ProductCategory VALUES (1, 'Ball bearings', 'Ball Bearings.png'), (2, 'Roller bearings', 'Roller Bearings.png'),
    (3, 'Plain bearings', 'Plain Bearings.png'), (4, 'Bearing housings', 'Bearing Housings.png'), (5, 'Seals', 'Seals.png'),
    (6, 'Lubrication', 'Lubrication.png');
INSERT INTO ProductCategoryTranslation VALUES (1, 2, 'Kugellager'), (2, 2, 'Rollenlager'), (3, 2, 'Gleitlager'),
    (4, 2, 'Lagergehäuse'), (5, 2, 'Dichtungen'), (6, 2, 'Schmierung');

INSERT INTO OnlineProductType VALUES (10, 1, 'Deep groove ball bearings'), (11, 1, 'Angular contact ball bearings'),
    (20, 2, 'Cylindrical roller bearings'), (30, 3, 'Spherical plain bearings'), (40, 4, 'Plummer block housings'),
    (50, 5, 'Radial shaft seals'), (60, 6, 'Greases');
INSERT INTO OnlineProductTypeTranslation VALUES (10, 2, 'Rillenkugellager'), (11, 2, 'Schrägkugellager'),
    (20, 2, 'Zylinderrollenlager'), (30, 2, 'Gelenklager'), (40, 2, 'Stehlagergehäuse'), (50, 2, 'Radial-Wellendichtringe'),
    (60, 2, 'Schmierfette');

INSERT INTO OnlineLayoutGroup VALUES (1, 'Deep groove ball bearing'), (2, 'Cylindrical roller bearing'), (3, 'Radial shaft seal');
INSERT INTO OnlineLayoutGroupTranslation VALUES (1, 2, 'Rillenkugellager'), (2, 2, 'Zylinderrollenlager'), (3, 2, 'Radial-Wellendichtring');

-- PropertyTypeId 2 is a float property, 3 a string property.
INSERT INTO Property VALUES (1, 2, 'Bore diameter', 'mm'), (2, 2, 'Outside diameter', 'mm'), (3, 3, 'Seal', NULL),
    (4, 3, 'Material', NULL), (5, 2, 'Max. temperature', '°C'), (6, 2, 'Mass', 'kg'), (7, 3, 'Lip design', NULL),
    (8, 3, 'Seal material', NULL);
INSERT INTO PropertyTranslation VALUES (1, 2, 'Bohrungsdurchmesser'), (2, 2, 'Außendurchmesser'), (3, 2, 'Dichtung'),
    (4, 2, 'Werkstoff'), (5, 2, 'Max. Temperatur'), (6, 2, 'Gewicht'), (7, 2, 'Lippenausführung'), (8, 2, 'Dichtungswerkstoff');

-- A layout group's own Name overrides the property's name.
INSERT INTO OnlineLayoutGroupProperty VALUES (1, 1, 'Bore d', 1), (1, 2, 'Outside D', 2), (1, 3, NULL, 3), (1, 4, NULL, 4),
    (1, 5, NULL, 5), (1, 6, NULL, 6), (2, 1, NULL, 1), (2, 2, NULL, 2), (2, 6, NULL, 3), (3, 1, 'Shaft diameter', 1),
    (3, 2, NULL, 2), (3, 7, NULL, 3), (3, 8, NULL, 4);
INSERT INTO OnlineLayoutGroupPropertyTranslation VALUES (1, 1, 2, 'Bohrung d'), (1, 2, 2, 'Außen D'), (3, 1, 2, 'Wellendurchmesser');

-- DesignationSearch is the designation in upper case without spaces, '-', '/' and '.'.
INSERT INTO Product VALUES (1, '6205-2RS', '62052RS', 1), (2, '6205-2Z', '62052Z', 1), (3, 'W 6206/2Z', 'W62062Z', 1),
    (4, '6207.C3', '6207C3', 1), (5, 'NU 205 ECP', 'NU205ECP', 2), (6, 'NJ 206-ECJ', 'NJ206ECJ', 2),
    (7, 'HMS5 25x52x7', 'HMS525X52X7', 5), (8, 'HMSA10 30x62x10', 'HMSA1030X62X10', 5);
-- Product 4 has no drawing.
INSERT INTO OnlineProduct VALUES (1, 1, 10, 'dgbb.png', 'dgbb.png'), (2, 1, 10, 'dgbb.png', 'dgbb.png'),
    (3, 1, 10, 'dgbb.png', 'dgbb.png'), (4, 1, 10, 'dgbb.png', NULL), (5, 2, 20, 'crb.png', 'crb.png'),
    (6, 2, 20, 'crb.png', 'crb.png'), (7, 3, 50, 'seal.png', 'crb.png'), (8, 3, 50, 'seal.png', 'crb.png');
-- Product 4 has no mass: its details show "-".
INSERT INTO ProductPropertyFloat VALUES (1, 1, 25), (1, 2, 52), (1, 5, 110), (1, 6, 0.12), (2, 1, 25), (2, 2, 52), (2, 5, 120),
    (2, 6, 0.13), (3, 1, 30), (3, 2, 62), (3, 5, 150), (3, 6, 0.2), (4, 1, 35), (4, 2, 72), (4, 5, 120), (5, 1, 25), (5, 2, 52),
    (5, 6, 0.14), (6, 1, 30), (6, 2, 62), (6, 6, 0.21), (7, 1, 25), (7, 2, 52), (8, 1, 30), (8, 2, 62);
INSERT INTO ProductPropertyString VALUES (1, 3, '2RS'), (1, 4, 'Steel'), (2, 3, '2Z'), (2, 4, 'Steel'), (3, 3, '2Z'),
    (3, 4, 'Stainless steel'), (4, 3, 'Open'), (4, 4, 'Stainless steel'), (7, 7, 'Single lip'), (7, 8, 'NBR'),
    (8, 7, 'Double lip'), (8, 8, 'FKM');
INSERT INTO ProductPropertyStringTranslation VALUES (1, 4, 2, 'Stahl'), (3, 4, 2, 'Edelstahl');

-- Criteria type 1 is a Min/Max range, 2 a dropdown of the values found on the type's products,
-- 3 a fixed list whose values may lead to another search configuration.
INSERT INTO OnlineCriteria VALUES (1, 1, 1, 0, NULL), (2, 2, 2, 0, NULL), (3, 2, 3, 1, NULL), (4, 3, 4, 0, NULL),
    (5, 2, 5, 1, NULL), (10, 3, 7, 1, NULL), (11, 2, 8, 1, NULL);
INSERT INTO OnlineSearchConfigurationCriteria VALUES (10, 1, 1, 1), (10, 1, 2, 2), (10, 1, 3, 3), (10, 1, 4, 4),
    (10, 2, 1, 1), (10, 2, 2, 2), (10, 2, 3, 3), (10, 2, 4, 4), (10, 2, 5, 5), (50, 1, 10, 1), (50, 2, 10, 1), (50, 2, 11, 2);
INSERT INTO OnlineCriteriaValue VALUES (4, 1, 'Steel', 'Steel', 10, 1), (4, 2, 'Stainless steel', 'Stainless steel', 10, 2),
    (10, 1, 'Single lip', 'Single lip', 50, 2), (10, 2, 'Double lip', 'Double lip', 50, 2);

INSERT INTO Remarks VALUES (1, 'Choose the seal by <b>shaft diameter</b> first.'),
    (2, 'Single lip seals suit <b>clean</b> conditions.'), (3, 'Double lip seals keep out <b>dirt</b>.');
INSERT INTO RemarksTranslation VALUES (1, 2, 'Wählen Sie die Dichtung zuerst nach dem <b>Wellendurchmesser</b>.'),
    (2, 2, 'Einlippige Dichtungen eignen sich für <b>saubere</b> Bedingungen.'),
    (3, 2, 'Zweilippige Dichtungen halten <b>Schmutz</b> fern.');
INSERT INTO ProductTypeRemarks VALUES (50, 1);
INSERT INTO OnlineCriteriaValueRemarks VALUES (10, 1, 2), (10, 2, 3);
