CREATE TABLE chart_tech_section (section INTEGER, num INTEGER, name TEXT);
INSERT INTO chart_tech_section VALUES (0, 3, 'Overlays');
INSERT INTO chart_tech_section VALUES (2, 2, 'Oscillators');
CREATE TABLE chart_tech (id TEXT, type TEXT, title TEXT,
    sl_1_max INTEGER, sl_1_init INTEGER, sl_1_title TEXT,
    sl_2_max INTEGER, sl_2_init INTEGER, sl_2_title TEXT,
    sl_3_max INTEGER, sl_3_init INTEGER, sl_3_title TEXT);
INSERT INTO chart_tech VALUES ('0-0', 'BBANDS', 'Bollinger Band', 50, 20, 'Period', 3, 2, 'Upper deviation', 3, 2, 'Lower deviation');
INSERT INTO chart_tech VALUES ('0-1', 'SMA', 'SMA', 50, 10, 'Period', 0, 0, '', 0, 0, '');
INSERT INTO chart_tech VALUES ('0-2', 'EMA', 'EMA', 50, 10, 'Period', 0, 0, '', 0, 0, '');
INSERT INTO chart_tech VALUES ('2-0', 'RSI', 'RSI', 50, 14, 'Period', 0, 0, '', 0, 0, '');
INSERT INTO chart_tech VALUES ('2-1', 'MACD', 'MACD', 50, 12, 'Fast period', 50, 26, 'Slow period', 50, 9, 'Signal period');
