package com.privenex.appkiller.main;
