-- Schema of the main database "szooapp" (shipped empty in assets/szooapp.zip; content arrives as
-- delta SQL files). Every table and column below is read or written by the app's providers.
-- Link tables carry composite primary keys so a re-applied INSERT hits a constraint violation,
-- which the delta replay skips.

CREATE TABLE object (
  id INTEGER PRIMARY KEY,
  name TEXT,
  latin_name TEXT,
  description TEXT,
  object_type TEXT,        -- 'CLASS', 'SPECIMEN', 'INDIVIDUAL', 'STOP' (stand-in data also uses 'PLACE')
  object_group_id INTEGER, -- parent object: individual -> specimen, specimen -> class
  qrId TEXT,
  active INTEGER DEFAULT 1
);

CREATE TABLE image (
  id INTEGER PRIMARY KEY,
  image_name TEXT,
  image_location TEXT,     -- set to 'images/<id>.png' once downloaded
  image_link TEXT          -- server path to fetch; NULL once downloaded
);

CREATE TABLE object_image (
  object_id INTEGER NOT NULL,
  image_id INTEGER NOT NULL,
  PRIMARY KEY (object_id, image_id)
);

CREATE TABLE multimedia (
  id INTEGER PRIMARY KEY,
  type TEXT,               -- 'STREAM'
  url TEXT
);

CREATE TABLE object_multimedia (
  object_id INTEGER NOT NULL,
  multimedia_id INTEGER NOT NULL,
  PRIMARY KEY (object_id, multimedia_id)
);

CREATE TABLE coordinate (
  id INTEGER PRIMARY KEY,
  x REAL,                  -- longitude (map, events, POIs read it so)
  y REAL,                  -- latitude
  z REAL
);

CREATE TABLE predefined_path (
  id INTEGER PRIMARY KEY,
  name TEXT,
  description TEXT,
  length INTEGER,          -- metres
  duration INTEGER         -- minutes
);

CREATE TABLE path_object (
  path_id INTEGER NOT NULL,
  object_id INTEGER NOT NULL,
  sort_index INTEGER,
  PRIMARY KEY (path_id, object_id)
);

CREATE TABLE path_type (
  id INTEGER PRIMARY KEY,
  name TEXT,
  image_id INTEGER
);

CREATE TABLE predefined_path_type (
  predefined_path_id INTEGER NOT NULL,
  path_type_id INTEGER NOT NULL,
  PRIMARY KEY (predefined_path_id, path_type_id)
);

CREATE TABLE question (
  id INTEGER PRIMARY KEY,
  question TEXT,
  is_single_answer INTEGER, -- 1 single, 0 multiple
  image_id INTEGER,
  coordinate_id INTEGER
);

CREATE TABLE question_answer (
  id INTEGER PRIMARY KEY,
  question_id INTEGER NOT NULL,
  answer TEXT,
  is_correct INTEGER        -- 1 correct, 0 wrong
);

CREATE TABLE question_predefined_path (
  question_id INTEGER NOT NULL,
  predefined_path_id INTEGER NOT NULL,
  PRIMARY KEY (question_id, predefined_path_id)
);

-- The footprint table's columns are named nowhere in the app; these plain columns are invented
-- (id, name, image_right_id, image_left_id, coordinate_id) to match the Footprint constructor.
CREATE TABLE footprint (
  id INTEGER PRIMARY KEY,
  name TEXT,
  image_right_id INTEGER,
  image_left_id INTEGER,
  coordinate_id INTEGER
);

CREATE TABLE footprint_predefined_path (
  footprint_id INTEGER NOT NULL,
  predefined_path_id INTEGER NOT NULL,
  PRIMARY KEY (footprint_id, predefined_path_id)
);

CREATE TABLE quiz_result (
  id INTEGER PRIMARY KEY,
  username TEXT,
  user_result INTEGER,
  max_result INTEGER,
  timestamp INTEGER,        -- seconds
  synced INTEGER DEFAULT 0,
  predefined_path_id INTEGER,
  global_id INTEGER
);

CREATE TABLE layer (
  id INTEGER PRIMARY KEY,   -- 1..11 = AR categories in Settings order
  name TEXT,
  ordering INTEGER,
  image_id INTEGER,
  active INTEGER DEFAULT 1
);

CREATE TABLE layer_object (
  layer_id INTEGER NOT NULL,
  object_id INTEGER NOT NULL,
  PRIMARY KEY (layer_id, object_id)
);

CREATE TABLE poi (
  id INTEGER PRIMARY KEY,
  name TEXT,
  level INTEGER,            -- shown when <= 16
  active INTEGER DEFAULT 1,
  poi_group_id INTEGER,
  coordinate_id INTEGER,
  icon_id INTEGER
);

CREATE TABLE poi_object (
  poi_id INTEGER NOT NULL,
  object_id INTEGER NOT NULL,
  PRIMARY KEY (poi_id, object_id)
);

CREATE TABLE event_type (
  id INTEGER PRIMARY KEY,
  name TEXT,
  description TEXT,
  image_id INTEGER
);

CREATE TABLE event (
  id INTEGER PRIMARY KEY,
  title TEXT,
  description TEXT,
  start_date TEXT,          -- epoch seconds
  end_date TEXT,            -- epoch seconds
  all_day INTEGER DEFAULT 0,
  recurring TEXT,           -- RRULE, NULL for one-time events
  more_url TEXT,
  event_type_id INTEGER
);

CREATE TABLE event_image (
  event_id INTEGER NOT NULL,
  image_id INTEGER NOT NULL,
  PRIMARY KEY (event_id, image_id)
);

CREATE TABLE event_object (
  event_id INTEGER NOT NULL,
  object_id INTEGER NOT NULL,
  PRIMARY KEY (event_id, object_id)
);

CREATE TABLE event_coordinate (
  event_id INTEGER NOT NULL,
  coordinate_id INTEGER NOT NULL,
  PRIMARY KEY (event_id, coordinate_id)
);

CREATE TABLE zoo_info (
  id INTEGER PRIMARY KEY,
  title TEXT,
  description TEXT,
  info_type TEXT,           -- 'KONTAKT', 'CENNIK', 'HISTORIA'
  sort_index INTEGER
);

CREATE TABLE motd (
  id INTEGER PRIMARY KEY,
  message TEXT
);

CREATE TABLE catalog_group (
  id INTEGER PRIMARY KEY,
  name TEXT,
  description TEXT,
  image_id INTEGER
);

CREATE TABLE catalog_group_object (
  catalog_group_id INTEGER NOT NULL,
  object_id INTEGER NOT NULL,
  PRIMARY KEY (catalog_group_id, object_id)
);
