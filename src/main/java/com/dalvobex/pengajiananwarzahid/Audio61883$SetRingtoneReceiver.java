package com.dalvobex.pengajiananwarzahid;

// SetRingtoneReceiver is declared as an inner class of Audio61883.
