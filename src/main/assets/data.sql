-- The offline search data (data.sqlite): the point tables MapSearch reads, each with the key
-- column it selects (an integer primary key), the name it matches, and x, y in degrees x 1e6.
CREATE TABLE point_0 (id INTEGER PRIMARY KEY, name TEXT, address TEXT, x INTEGER, y INTEGER);
INSERT INTO point_0 VALUES (1, '人民广场', '黄浦区人民大道', 121475200, 31232800);
INSERT INTO point_0 VALUES (2, '人民公园', '黄浦区南京西路231号', 121471000, 31234900);
INSERT INTO point_0 VALUES (3, '外滩', '黄浦区中山东一路', 121490500, 31240300);
CREATE TABLE point_5 (OBJECTID INTEGER PRIMARY KEY, name TEXT, address TEXT, x INTEGER, y INTEGER);
INSERT INTO point_5 VALUES (1, '市民服务中心', '黄浦区西藏中路', 121478600, 31228900);
CREATE TABLE point_12 (ANGEL INTEGER PRIMARY KEY, name TEXT, x INTEGER, y INTEGER);
CREATE TABLE point_13 (ANGEL INTEGER PRIMARY KEY, name TEXT, x INTEGER, y INTEGER);
CREATE TABLE point_14 (ANGEL INTEGER PRIMARY KEY, name TEXT, x INTEGER, y INTEGER);
CREATE TABLE point_16 (ANGEL INTEGER PRIMARY KEY, name TEXT, x INTEGER, y INTEGER);
CREATE TABLE point_17 (ANGEL INTEGER PRIMARY KEY, name TEXT, x INTEGER, y INTEGER);
CREATE TABLE point_18 (ANGEL INTEGER PRIMARY KEY, name TEXT, x INTEGER, y INTEGER);
CREATE TABLE point_20 (ANGEL INTEGER PRIMARY KEY, name TEXT, x INTEGER, y INTEGER);
CREATE TABLE point_21 (ANGEL INTEGER PRIMARY KEY, name TEXT, x INTEGER, y INTEGER);
-- places for the map demo's nearby search (around 121.5182533, 31.2425181): fire stations, hydrants
INSERT INTO point_13 VALUES (1, '陆家嘴消防站', 121515000, 31240000);
INSERT INTO point_21 VALUES (1, '陆家嘴环路消防栓', 121520000, 31243000);
INSERT INTO point_21 VALUES (2, '世纪大道消防栓', 121525000, 31236000);
INSERT INTO point_21 VALUES (3, '张江消防栓', 121600000, 31200000);
