CREATE TRIGGER "rtree_%1$s_%2$s_update4" AFTER UPDATE ON "%1$s"
WHEN OLD."%3$s" != NEW."%3$s" AND (NEW."%2$s" IS NULL OR ST_IsEmpty(NEW."%2$s"))
BEGIN
  DELETE FROM "rtree_%1$s_%2$s" WHERE id IN (OLD."%3$s", NEW."%3$s");
END
