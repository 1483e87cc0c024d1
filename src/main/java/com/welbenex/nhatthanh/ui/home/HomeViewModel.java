package com.welbenex.nhatthanh.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * Screen model of HomeFragment; the fragment keeps its state itself.
 */
public class HomeViewModel extends ViewModel {
}
