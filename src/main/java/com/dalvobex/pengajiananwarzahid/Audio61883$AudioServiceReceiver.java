package com.dalvobex.pengajiananwarzahid;

// AudioServiceReceiver is declared as an inner class of Audio61883.
