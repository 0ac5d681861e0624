SELECT COUNT(*) FROM gpkg_extensions
WHERE table_name = '%1$s' AND column_name = '%2$s' AND extension_name = 'nga_geometry_index'
