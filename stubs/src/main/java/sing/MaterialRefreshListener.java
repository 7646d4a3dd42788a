package sing;

/** Stand-in for the sing refresh library: told when the user pulls the list to refresh it. */
public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
