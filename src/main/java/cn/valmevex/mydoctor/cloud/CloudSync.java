/*
 * Wraps a lazily obtained client in static helpers that look up, create, delete, download and
 * upload items of type q, each reporting its outcome through a small callback interface instead of
 * a return value. ensureClient fills the shared static client from the application before each
 * client call, and each helper falls back to its failure callback when that leaves the client
 * null. findPath and createPath walk a list of SessionKey names one step at a time, recursing from
 * inside each asynchronous reply, and register each item they reach or create as a session key in
 * the application. The delete, sync and upload helpers build on findPath: they resolve names, then
 * act on the item at the last index, while getUserFolderPath supplies the per-user path.
 */
package cn.valmevex.mydoctor.cloud;

import android.os.AsyncTask;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGUser;

import com.c.a.d.q;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CloudSync {
	

	/**
	 * Shared by all helpers and set by ensureClient; it stays null while the application cannot
	 * supply it, which sends each helper down its failure branch.
	 */
	static com.c.a.d.l client;
	/**
	 * Read at class load; ensureClient fetches it again if it was still null then.
	 */
	static ValmevexApplication app = ValmevexApplication.getInstance();
	
	/**
	 * Receives the download result; when the task runs, the call comes from its background thread.
	 */
	public interface StreamCallback {
		public void onStream(InputStream stream);
		
		public void onEmpty();
	}
	
	/**
	 * download file
	 * @param file
	 * @param callback
	 */
	public static void downloadAsync(q file, StreamCallback callback) {
		
		ensureClient();
		if (client != null) {
			// The task runs on the shared thread pool, so several downloads can proceed in
			// parallel rather than queue behind one another.
			new DownloadTask(file, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (callback != null) {
			callback.onEmpty();
		}
	}
	
	/**
	 * Performs the download in doInBackground and hands the stream straight to the callback; the
	 * Integer result is always null.
	 */
	public static class DownloadTask extends AsyncTask<String, Object, Integer> {
		
		private com.c.a.d.q file;
		private StreamCallback callback;
		/**
		 * Kept on the task after the callback gets it; nothing in this class closes it, so the
		 * callback's code owns it.
		 */
		private InputStream stream;
		
		public DownloadTask(q file, StreamCallback callback) {
			this.file = file;
			this.callback = callback;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			
			stream = client.人之初()
			.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(file.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$)
			.性本善()
			.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$()
			.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();

			// Callbacks fire here on the worker thread, so a receiver that updates views must move
			// back to the main thread itself.
			if (callback != null) {
				if (stream != null) {
					callback.onStream(stream);
				} else {
					callback.onEmpty();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			onDownloadComplete(result);
		}

		/**
		 * Hook for subclasses; it receives the null result passed on by onPostExecute.
		 */
		protected void onDownloadComplete(Integer result) {
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Reports on deleteUserFolder: onFile when the walk reaches the item named after the current
	 * user's id, then onDeleted or onError for the outcome.
	 */
	public interface RecordCallback {
		
		public void onFile(q file);
		
		public void onDeleted();
		
		public void onError();
	}
	
	/**
	 * delete the user's folder, or the entry name inside it
	 * @param name
	 * @param callback
	 */
	public static void deleteUserFolder(String name, RecordCallback callback) {
		
		ensureClient();
		if (client != null) {
			
			// A starting item is fetched from the client first; a null item counts as already
			// deleted, a failed fetch as an error.
			fetchItem(client.人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(), new FileCallback() {
				
				@Override
				public void onNotFound() {
					if (callback != null) {
						callback.onError();
					}
				}
				
				@Override
				public void onFound(q file) {
					if (file != null) {
						deleteUserFolderFrom(name, callback, file);
					} else if (callback != null) {
						callback.onDeleted();
					}
				}
			});
			
		} else if (callback != null) {
			callback.onError();
		}
	}

	/**
	 * The folder path is ValmeVexForOneDrive / MedicalRecord / user id, plus name if given. With name
	 * "X" the list has 4 entries, so the last index is 3 and the walk nests each folder inside the
	 * previous one.
	 */
	public static void deleteUserFolderFrom(String name, RecordCallback callback, com.c.a.d.q file) {
		
		List<SessionKey> list = getUserFolderPath();
		// Read once here and used later inside the step callback to spot the user's own folder.
		YGUser user = app.getCurrentUser();
		// No signed-in user gives a null path, which ends in onDeleted with nothing removed.
		if (list != null) {
			if (!StringUtils2.isEmpty((CharSequence) name)) {
				SessionKey skey = new SessionKey();
				skey.name = name;
				list.add(skey);
			}
			// fromFolder is false, so each name is looked up inside the item found for the
			// previous name.
			findPath(file, list, 0, false, new StepCallback() {
				
				@Override
				public void onStepDone(q file, int index, q parent) {
					
					// The item's 人之初 field is what findChild compares with names, so this fires at
					// the step for the user id, index 2.
					if (user != null && file.人之初.equals(user.id)) {
						callback.onFile(file);
					}
					// Only the last item on the path is deleted; success ends in onDeleted and a
					// failed delete in onError.
					if (index == list.size() - 1) {
						deleteFile(file, new DeleteCallback() {
							
							@Override
							public void onSucceeded(q content) {
								if (callback != null) {
									callback.onDeleted();
								}
							}
							
							@Override
							public void onFailed() {
								if (callback != null) {
									callback.onError();
								}
							}
						});
					}
				}
				
				// A step whose name is not found stops the walk, and the missing folder is treated
				// as already gone.
				@Override
				public void onItemFailed(int index) {
					if (callback != null) {
						callback.onDeleted();
					}
				}
			});
		} else if (callback != null) {
			callback.onDeleted();
		}
	}
	
	/**
	 * Builds a fresh list on each call, so callers may append to it; it is null when no user is
	 * signed in.
	 */
	public static List<SessionKey> getUserFolderPath() {
		
		YGUser user = ValmevexApplication.getInstance().getCurrentUser();
		List<SessionKey> list = null;
		if (user != null) {
			
			list = new ArrayList<SessionKey>();
			SessionKey skey = new SessionKey();
			skey.name = "ValmeVexForOneDrive";
			SessionKey rkey = new SessionKey();
			rkey.name = "MedicalRecord";
			SessionKey ukey = new SessionKey();
			ukey.name = user.id;
			list.add(skey);
			list.add(rkey);
			list.add(ukey);
		}
		return list;
	}
	
	/**
	 * Same shape as getUserFolderPath: a new four-name list, or null without a current user.
	 */
	public static List<SessionKey> getRecordSubfolders() {
		
		YGUser user = ValmevexApplication.getInstance().getCurrentUser();
		List<SessionKey> list = null;
		if (user != null) {
			
			list = new ArrayList<SessionKey>();
			SessionKey skey = new SessionKey();
			skey.name = "MedicalRecord";
			SessionKey rkey = new SessionKey();
			rkey.name = "PrescriptionList";
			SessionKey ukey = new SessionKey();
			ukey.name = "InspectionReport";
			SessionKey tkey = new SessionKey();
			tkey.name = "FeeList";
			list.add(skey);
			list.add(rkey);
			list.add(ukey);
			list.add(tkey);
		}
		return list;
	}
	
	/**
	 * Only the name is set; file and parent stay unset until a lookup fills them.
	 */
	public static SessionKey getRecordFile() {
		
		SessionKey key = new SessionKey();
		key.name = "MedicalRecord.yg";
		return key;
	}

	public interface ResultCallback {
		
		public void onCreated(q file);
		
		public void onFailed();
	}

	/**
	 * Adapts the com.c.a.b.c reply to FileCallback: a reply body is passed as is to onFound, and
	 * an exception becomes onNotFound.
	 */
	public static void fetchItem(com.c.a.d.i item, FileCallback callback) {
		
		com.c.a.b.c<q> callback2 = new com.c.a.b.c<q>() {

			@Override
			public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(q body) {
				if (callback != null) {
					callback.onFound(body);
				}
			}

			@Override
			public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.b_2 exception) {
				if (callback != null) {
					callback.onNotFound();
				}
			}
		};
		item.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(callback2);
	}
	
	public interface DeleteCallback {
		
		public void onSucceeded(q file);
		
		public void onFailed();
	}
	
	/**
	 * On success the item passed in, not a reply body, goes to onSucceeded, since the delete reply
	 * carries Void.
	 */
	public static void deleteFile(q file, DeleteCallback callback) {

		ensureClient();
		if (client != null) {
			com.c.a.b.c<Void> fl = new com.c.a.b.c<Void>() {

				@Override
				public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(Void body) {
					if (callback != null) {
						callback.onSucceeded(file);
					}
				}

				@Override
				public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.b_2 exception) {
					if (callback != null) {
						callback.onFailed();
					}
				}
			};
			client.人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(file.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$).U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$().人之初(fl);
		} else if (callback != null) {
			callback.onFailed();
		}
	}

	/**
	 * Outcome of syncFileNames, by index into the name list.
	 */
	public interface ItemCallback {
		public void onItemDone(int index);
		
		public void onFailed();
	}
	
	/**
	 * walks the given names below parent, drops their session keys and deletes the last item
	 * @param parent
	 * @param names
	 * @param callback
	 */
	public static void syncFileNames(final q parent, List<String> names, final ItemCallback callback) {
		
		// An empty or null name list goes straight to onFailed.
		if (names != null && names.size() > 0) {
			
			final List<SessionKey> list = new ArrayList<SessionKey>();
			for (int i = 0; i < names.size(); i++) {
				SessionKey key = new SessionKey();
				key.name = names.get(i);
				list.add(key);
			}
			// fromFolder is true, so every name is looked up directly in parent rather than
			// nested.
			findPath(parent, list, 0, true, new StepCallback() {
				
				@Override
				public void onStepDone(final com.c.a.d.q file, int index, com.c.a.d.q parentFolder) {
					
					SessionKey key = list.get(index);
					key.file = file;
					key.parent = parentFolder;
					// findPath registered this key just before calling here; removing it at once
					// leaves no session key behind for the synced names.
					app.removeSessionKey(key);
					if (index == list.size() - 1) {
						deleteFile(file, new DeleteCallback() {
							
							@Override
							public void onSucceeded(q content) {
								if (callback != null) {
									callback.onItemDone(index);
								}
							}
							
							@Override
							public void onFailed() {
								if (callback != null) {
									callback.onFailed();
								}
							}
						});
					}
				}
				
				// A name that is not found ends the walk and is reported through onItemDone with
				// its index, as a completed delete is.
				@Override
				public void onItemFailed(int index) {
					if (callback != null) {
						callback.onItemDone(index);
					}
				}
			});
		} else if (callback != null) {
			callback.onFailed();
		}
	}

	public interface StepCallback {
		
		public void onStepDone(q file, int index, q parent);
		
		public void onItemFailed(int index);
	}
	
	public interface UploadCallback {
		
		public void onUploaded(q file);
		
		public void onFailed();
	}
	
	/**
	 * Per-upload results of uploadAllFiles, tagged with the index into the names list.
	 */
	public interface BatchCallback {
		
		public void onItemDone(q file, int index);
		
		public void onIndexFailed(int index);
	}
	
	public interface ProgressCallback {
		
		public void onCreated(q file, int index);
		
		public void onItemFailed(int index);
	}

	/**
	 * Replaces or creates the single item name below parent: an existing item is deleted first,
	 * then the bytes are put; if that delete fails nothing is uploaded and onFailed is called.
	 */
	public static void uploadContent(final q parent, final String name, final byte[] content, final UploadCallback callback) {
		
		ensureClient();
		if (client != null) {

			final List<SessionKey> list = new ArrayList<SessionKey>();
			SessionKey key = new SessionKey();
			key.name = name;
			list.add(key);
			findPath(parent, list, 0, true, new StepCallback() {
				
				@Override
				public void onStepDone(final com.c.a.d.q file, int index, com.c.a.d.q parentFolder) {
					
					SessionKey key = list.get(index);
					key.file = file;
					key.parent = parentFolder;
					app.removeSessionKey(key);
					// With a one-name list the first step is also the last, so a found item is
					// always deleted before the upload.
					if (index == list.size() - 1) {
						deleteFile(file, new DeleteCallback() {
							
							@Override
							public void onSucceeded(q content) {
								putContent();
							}
							
							@Override
							public void onFailed() {
								if (callback != null) {
									callback.onFailed();
								}
							}
						});
					}
				}
				
				// Not finding name means there is nothing to replace, so the upload goes ahead at
				// once.
				@Override
				public void onItemFailed(int index) {
					putContent();
				}

				// uploads the bytes under the given name below parent
				public void putContent() {
					com.c.a.b.e<q> callback2 = new com.c.a.b.e<q>() {
						// Progress reports are ignored; only the final body or exception reaches
						// the caller.
						@Override
						public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(long current, long max) {}

						@Override
						public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(q body) {
							if (callback != null) {
								callback.onUploaded(body);
							}
						}

						@Override
						public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.b_2 exception) {
							if (callback != null) {
								callback.onFailed();
							}
						}
					};
					client.人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(parent.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$).人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(name).性本善().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(content, callback2);
				}
			});
		} else if (callback != null) {
			callback.onFailed();
		}
	}

	/**
	 * Creates one child named name below file; on success the caller hears onCreated before the
	 * new item is registered as a session key with file as its parent.
	 */
	public static void createFolder(q file, String name, final ResultCallback callback) {

		ensureClient();
		if (client != null) {
			com.c.a.d.g folder = client.人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(file.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$).人之初();
			q sfile = new q();
			sfile.人之初 = name;
			sfile.性本善 = new com.c.a.d.c();
			com.c.a.b.c<q> callback2 = new com.c.a.b.c<q>() {

				@Override
				public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(q body) {
					callback.onCreated(body);
					SessionKey key = new SessionKey();
					key.file = body;
					key.parent = file;
					app.addSessionKey(key);
				}

				@Override
				public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.b_2 exception) {
					callback.onFailed();
				}
			};
			//在这里上传数据
			folder.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(sfile, callback2);
		} else if (callback != null) {
			callback.onFailed();
		}
	}
	
	/**
	 * Resolves list names from index onward, one lookup per step, each started from the previous
	 * reply. With list [A, B, C] and fromFolder false, A is sought in parent, B in A and C in B;
	 * with fromFolder true all three are sought in parent. The first name not found ends the walk
	 * with onItemFailed for its index, so later steps never run.
	 */
	public static void findPath(final com.c.a.d.q parent, final List<SessionKey> list, final int index, final boolean fromFolder, final StepCallback callback) {

		// An index past the end, a negative index or a null list also reports onItemFailed, with
		// the index as given.
		if (list == null || index < 0 || index >= list.size()) {
			if (callback != null) {
				callback.onItemFailed(index);
			}
			return;
		}
		ensureClient();
		if (client != null) {
			
			findChild(client.人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(parent.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$).人之初(), list.get(index).name, new QueryCallback() {
				
				@Override
				public void onFound(q body) {
					// This step's key is filled in and registered before the step callback runs,
					// so the callback may remove it again.
					SessionKey key = list.get(index);
					key.file = body;
					key.parent = parent;
					app.addSessionKey(key);
					callback.onStepDone(body, index, parent);
					// The walk stops after the last index has called onStepDone; there is no
					// separate completion call.
					if (index != list.size() - 1) {
						if (fromFolder) {
							findPath(parent, list, index + 1, fromFolder, callback);
						} else {
							findPath(body, list, index + 1, fromFolder, callback);
						}
					}
				}
				
				@Override
				public void onFailed() {
					callback.onItemFailed(index);
				}
			});
		} else {
			if (callback != null) {
				callback.onItemFailed(index);
			}
		}
	}

	/**
	 * Starts every upload at once without waiting, so replies can arrive in any order; the index
	 * in each callback ties a reply to its name. Empty, null or unequal lists report
	 * onIndexFailed(0).
	 */
	public static void uploadAllFiles(final com.c.a.d.q parent, List<String> names, List<byte[]> contents, final BatchCallback callback) {

		if (names != null && names.size() > 0 && contents != null && contents.size() == names.size()) {
			
			for (int i = 0; i < names.size(); i++) {
				final int index = i;
				UploadCallback ul = new UploadCallback() {
					
					@Override
					public void onUploaded(q file) {
						if (callback != null) {
							callback.onItemDone(file, index);
						}
					}
					
					@Override
					public void onFailed() {
						if (callback != null) {
							callback.onIndexFailed(index);
						}
					}
				};
				uploadContent(parent, names.get(i), contents.get(i), ul);
			}
		} else {
			callback.onIndexFailed(0);
		}
	}

	public interface FileCallback {
		
		public void onFound(q file);
		
		public void onNotFound();
	}
	
	public interface QueryCallback {
		
		public void onFound(q file);
		
		public void onFailed();
	}
	
	/**
	 * searching if the file is exist
	 * @param name
	 */
	public static void findFile(final com.c.a.d.q parent, final String name, final QueryCallback callback) {
		
		ensureClient();
		if (client != null) {
			
			// Unlike findChild, every matching entry, not only the first, triggers onFound and
			// gets its own session key.
			com.c.a.b.c<com.c.a.d.e> callback2 = new com.c.a.b.c<com.c.a.d.e>() {

				boolean found = false;
				
				@Override
				public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.d.e body) {
					// An empty name or null callback makes the reply a no-op, so the caller hears
					// nothing at all.
					if (!StringUtils2.isEmpty((CharSequence) name) && callback != null) {
						List<q> list = body.人之初();
						for (int i = 0; i < list.size(); i++) {
							q file = list.get(i);
							if (file.人之初.equals(name)) {
								callback.onFound(file);
								found = true;
								SessionKey key = new SessionKey();
								key.file = file;
								key.parent = parent;
								app.addSessionKey(key);
							}
						}
						if (!found) {
							// When nothing matches, the com.c.a.d.g value taken from the reply is
							// searched through findChild, so matches found there register no
							// session key; a null value ends in onFailed.
							com.c.a.d.g folder2 = body.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
							if (folder2 == null) {
								callback.onFailed();
							} else {
								findChild(folder2, name, callback);
							}
						}
					}
				}
					
				@Override
				public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.b_2 exception) {
					if (callback != null) {
						callback.onFailed();
					}
				}
			};
			client.人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(parent.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$).人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(callback2);
		} else {
			if (callback != null) {
				callback.onFailed();
			}
		}
	}

	/**
	 * Same lookup as findFile, but it stops at the first match and registers no session key;
	 * findPath does that itself.
	 */
	public static void findChild(final com.c.a.d.g folder, final String name, final QueryCallback callback) {
		
		com.c.a.b.c<com.c.a.d.e> callback2 = new com.c.a.b.c<com.c.a.d.e>() {

			@Override
			public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.d.e body) {
				if (!StringUtils2.isEmpty((CharSequence) name) && callback != null) {
					List<q> list = body.人之初();
					boolean found = false;
					for (int i = 0; i < list.size(); i++) {
						q file = list.get(i);
						if (file.人之初.equals(name)) {
							callback.onFound(file);
							found = true;
							break;
						}
					}
					if (!found) {
						// No match in this reply: its com.c.a.d.g value is searched the same way,
						// recursing until a match or a null value, which gives onFailed.
						com.c.a.d.g folder2 = body.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
						if (folder2 == null) {
							callback.onFailed();
						} else {
							findChild(folder2, name, callback);
						}
					}
				}
			}
				
			@Override
			public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.b_2 exception) {
				if (callback != null) {
					callback.onFailed();
				}
			}
		};
		folder.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(callback2);
	}
	
	/**
	 * Like findPath, but each name is created below the parent instead of looked up. With
	 * fromFolder false every created item becomes the parent of the next one.
	 */
	public static void createPath(final com.c.a.d.q parent, final List<SessionKey> list, final int index, final boolean fromFolder, final ProgressCallback callback) {
		
		ensureClient();
		if (client != null) {
			com.c.a.d.g folder = client.人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(parent.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$).人之初();
			// Out-of-range or null input is reported through onItemFailed with the given index.
			if (list == null || list.size() <= index || index <= -1) {
				if (callback != null) {
					callback.onItemFailed(index);
				}
				return;
			}
			// The new item is built from the name at index; nothing is created when the index
			// check above fails.
			com.c.a.d.q file = new com.c.a.d.q();
			file.人之初 = list.get(index).name;
			file.性本善 = new com.c.a.d.c();
			ensureClient();
			if (client != null) {
				com.c.a.b.c<q> callback2 = new com.c.a.b.c<q>() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(q body) {
						// onCreated runs before the key is registered and before the next level is
						// started.
						callback.onCreated(body, index);
						SessionKey key = list.get(index);
						key.file = body;
						key.parent = parent;
						app.addSessionKey(key);
						// After the last index the chain just ends; the caller learns of
						// completion only from onCreated with index list.size() - 1.
						if (index != list.size() - 1) {
							if (fromFolder) {
								createPath(parent, list, index + 1, fromFolder, callback);
							} else {
								createPath(body, list, index + 1, fromFolder, callback);								
							}
						}
					}

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.b_2 exception) {
						callback.onItemFailed(index);
					}
					
				};
				folder.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(file, callback2);
			} else if (callback != null) {
				callback.onItemFailed(index);
			}
		} else if (callback != null) {
			callback.onItemFailed(index);
		}
	}
	
	/**
	 * Called at the top of each helper that uses the client; a client that fails to load is logged
	 * and left null, so the next call tries again.
	 */
	public static void ensureClient() {
		
		if (app == null) {
			app = ValmevexApplication.getInstance();
		}
		if (client == null) {
			try {
				client = app.getService();
			} catch (Exception e) {
				e.printStackTrace();
				client = null;
			}
		}
	}
	
}
