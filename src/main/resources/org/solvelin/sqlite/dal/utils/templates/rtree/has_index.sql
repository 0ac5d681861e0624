SELECT COUNT(*) FROM gpkg_extensions
WHERE table_name = '%1$s' AND column_name = '%2$s' AND extension_name = 'gpkg_rtree_index'
  AND EXISTS (SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = 'rtree_%1$s_%2$s')
