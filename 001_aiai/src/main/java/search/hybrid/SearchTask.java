package search.hybrid;

import aiai.core.domain.Domain;
import aiai.core.utility.WorkerListener;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import search.Search;
import search.book.Book;

/**
 * Runs one of Hybrid's searches on its own copy of the domain and returns the move it chose. The
 * latch is counted down however the search ends.
 */
public class SearchTask implements Callable<String>
{
	private final Search search;
	private final WorkerListener listener;
	private final CountDownLatch latch;
	private final Domain domain;
	private final Book endings;

	public SearchTask(Search search, WorkerListener listener, CountDownLatch latch, Domain domain, Book endings)
	{
		this.search = search;
		this.listener = listener;
		this.latch = latch;
		this.domain = domain;
		this.endings = endings;
	}

	@Override
	public String call() throws Exception
	{
		try
		{
			return search.search(listener, domain, endings);
		}
		finally
		{
			latch.countDown();
		}
	}
}
