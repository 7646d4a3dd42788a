package sing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the sing list-adapter library: a RecyclerView adapter over a list that inflates one
 * layout per row (or the layout {@link MultiTypeSupport} picks) and hands each row to bindData.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutId;
    protected MultiTypeSupport<T> multiTypeSupport;

    public BaseAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
    }

    @Override
    public int getItemViewType(int position) {
        return multiTypeSupport != null ? multiTypeSupport.getLayoutId(mData.get(position), position) : mLayoutId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindData(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    protected abstract void bindData(BaseViewHolder holder, T item, int position);

    public interface MultiTypeSupport<T> {
        int getLayoutId(T item, int position);
    }
}
