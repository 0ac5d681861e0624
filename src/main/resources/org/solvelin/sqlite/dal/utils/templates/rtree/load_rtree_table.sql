INSERT OR REPLACE INTO "rtree_%1$s_%2$s"
SELECT "%3$s", ST_MinX("%2$s"), ST_MaxX("%2$s"), ST_MinY("%2$s"), ST_MaxY("%2$s")
FROM "%1$s" WHERE "%2$s" NOT NULL AND NOT ST_IsEmpty("%2$s")
