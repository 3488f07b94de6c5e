/*
 * Lists video materials for one fixed category, fetching pages through the Rio manager and opening
 * the Rio video screen for a tapped item. Category id, name and ad id are constants, and the base
 * list class drives paging through the two update callbacks.
 */
package pl.wp.sport.fragment;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.activity.ActivityArticleRioVideo;
import pl.wp.sport.data.model.Material;

public class FragmentVideoMaterialsRio extends FragmentListCategory {

    @Override
    public long getCategoryId() {
        return 17960;
    }

    @Override
    public String getCategoryName() {
        return "WIDEO";
    }

    @Override
    public int getRekid() {
        return 234505;
    }

    @Override
    public boolean isStandaloneCategory() {
        return true;
    }

    public static FragmentVideoMaterialsRio newInstance() {
        // Retained across configuration changes and contributes to the options menu.
        final FragmentVideoMaterialsRio f = new FragmentVideoMaterialsRio();
        f.setRetainInstance(true);
        f.setHasOptionsMenu(true);

        return f;
    }

    @Override
    protected void onNewPageUpdate(int aPageNumber) {
        mLog.d("onNewPageUpdate " + aPageNumber);
        // Pages are fetched through the Rio manager, which receives the material manager and this
        // fragment as the target of the results.
        ApplicationSport.getRio2016Manager().getVideoMaterialsForRio(this, true, ApplicationSport.getMaterialManager(), getCategoryId(), aPageNumber);
    }

    @Override
    protected void onTopPageUpdate(boolean isAfterRefresh) {
        mLog.d("onTopPageUpdate " + isAfterRefresh);
        // Reset first so the request asks for the pager's starting page rather than the last page
        // reached.
        getPaginationManager().reset();
        int aPageNumber = getPaginationManager().getCurrentPage();
        ApplicationSport.getRio2016Manager().getVideoMaterialsForRio(this, true, ApplicationSport.getMaterialManager(), getCategoryId(), aPageNumber);

        // Adverts are reloaded only when this update follows a refresh.
        if (isAfterRefresh)
            loadAdverts();
    }

    @Override
    protected void loadArticle(Material aMaterial)
    {
        // Position of the material in the loaded list; it is -1 if the material is not in that
        // list.
        int aIndex = getMaterials().indexOf(aMaterial);

        ActivityArticleRioVideo.startRioVideo(getActivity(), aMaterial.getId(), aIndex);
    }
}
