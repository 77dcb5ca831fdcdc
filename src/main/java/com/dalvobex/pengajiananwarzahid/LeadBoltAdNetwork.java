package com.dalvobex.pengajiananwarzahid;

/**
 * Stand-in for an ad network that is not rebuilt: it never shows an ad.
 */
final class LeadBoltAdNetwork extends AdNetwork {
}
