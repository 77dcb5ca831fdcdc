package com.dalvobex.pengajiananwarzahid;

// AudioCacheServiceReceiver is declared as an inner class of Audio61883.
