/*
 * Glide model loader whose data is the model itself. Every model is accepted, and each load is
 * keyed by the model object. Each load is served by a fetcher that hands the model straight to the
 * callback and reports it as local data. The factory ignores its registry and always returns the
 * one shared loader.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

public class IdentityModelLoader<Model> implements ModelLoader<Model, Model> {
	public static final IdentityModelLoader INSTANCE = new IdentityModelLoader();
	
	@Override
	public final boolean handles(Model model) {
		return true;
	}
	
	@Override
	public final LoadData<Model> buildLoadData(Model model, int width, int height, Options options) {
		return new LoadData<>(new ObjectKey(model), new ObjectDataFetcher<Model>(model));
	}
	
	public static class ObjectDataFetcher<Model> implements DataFetcher<Model> {
		public final Model model;
		
		public ObjectDataFetcher(Model model) {
			this.model = model;
		}
		
		@Override
		public final void loadData(Priority priority, DataCallback<? super Model> callback) {
			// The model is delivered at once on the calling thread, so priority is unused and
			// cancel and cleanup have nothing to act on.
			callback.onDataReady(model);
		}
		
		@Override
		public final void cleanup() {
		}
		
		@Override
		public final void cancel() {
		}
		
		@Override
		public final DataSource getDataSource() {
			return DataSource.LOCAL;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public final Class<Model> getDataClass() {
			// Uses the runtime class of the model, so a subclass instance reports its own class.
			return (Class<Model>)model.getClass();
		}
	}
	
	public static class Factory<Model> implements ModelLoaderFactory<Model, Model> {
		@SuppressWarnings("rawtypes")
		public static final Factory INSTANCE = new Factory();
		
		@SuppressWarnings("unchecked")
		@Override
		public final ModelLoader<Model, Model> build(MultiModelLoaderFactory registry) {
			return IdentityModelLoader.INSTANCE;
		}
	}
}
