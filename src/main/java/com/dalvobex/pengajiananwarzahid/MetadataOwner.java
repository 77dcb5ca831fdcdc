package com.dalvobex.pengajiananwarzahid;

/**
 * The owner a MetadataHolder is made for. Nothing creates a MetadataHolder, so the owner has no
 * members.
 */
final class MetadataOwner {
}
