CREATE TRIGGER "rtree_%1$s_%2$s_update2" AFTER UPDATE OF "%2$s" ON "%1$s"
WHEN OLD."%3$s" = NEW."%3$s" AND (NEW."%2$s" IS NULL OR ST_IsEmpty(NEW."%2$s"))
BEGIN
  DELETE FROM "rtree_%1$s_%2$s" WHERE id = OLD."%3$s";
END
