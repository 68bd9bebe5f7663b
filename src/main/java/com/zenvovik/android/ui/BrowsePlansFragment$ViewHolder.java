package com.zenvovik.android.ui;

import android.widget.TextView;

class BrowsePlansFragment$ViewHolder {
    TextView desc;
    TextView price;
    TextView talktime;
    TextView validity;
}
