CREATE TRIGGER "rtree_%1$s_%2$s_update1" AFTER UPDATE OF "%2$s" ON "%1$s"
WHEN OLD."%3$s" = NEW."%3$s" AND (NEW."%2$s" NOT NULL AND NOT ST_IsEmpty(NEW."%2$s"))
BEGIN
  INSERT OR REPLACE INTO "rtree_%1$s_%2$s" VALUES (
    NEW."%3$s",
    ST_MinX(NEW."%2$s"), ST_MaxX(NEW."%2$s"),
    ST_MinY(NEW."%2$s"), ST_MaxY(NEW."%2$s")
  );
END
