CREATE TRIGGER "rtree_%1$s_%2$s_delete" AFTER DELETE ON "%1$s"
WHEN OLD."%2$s" NOT NULL
BEGIN
  DELETE FROM "rtree_%1$s_%2$s" WHERE id = OLD."%3$s";
END
