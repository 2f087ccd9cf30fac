package com.galsaza.view.pagesmsccontent.baiduvoice.login;

import androidx.fragment.app.Fragment;

import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;

/**
 * The DuerOS log-in page; this product has no DuerOS pages, so it shows nothing.
 */
public class DuerosLoginFragment extends Fragment {

    /**
     * The setters keep nothing, so any info or log-in state shows the same page.
     */
    public void setDataInfo(DuerosDataInfo info) {
    }

    public void setLogged(boolean logged) {
    }
}
