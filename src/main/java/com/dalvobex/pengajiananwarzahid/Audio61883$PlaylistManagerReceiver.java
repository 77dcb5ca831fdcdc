package com.dalvobex.pengajiananwarzahid;

// PlaylistManagerReceiver is declared as an inner class of Audio61883.
