/*
 * Pure JUnit checks of how QuestionsPojo moves through a survey of four questions, which are added
 * out of order. The cases cover finding the first question, computing the next question from a
 * question's results and its options' next ids, and stepping back along the path that was
 * answered. The answer() helper replaces a question's results with one result per given text,
 * matched against option texts.
 */
package cz.lanvonix.app.provider.entities;

import static org.junit.Assert.*;

import cz.lanvonix.app.provider.entities.QuestionPojo.Type;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuestionsPojoTest {

	/** A question; each branch is the next id of one option, the options named a, b, c. */
	private static QuestionPojo q(long id, Type type, Long nextId, Long... branches) {
		QuestionPojo q = new QuestionPojo();
		q.setId(id);
		q.setType(type);
		q.setNextId(nextId);
		List<OptionPojo> options = new ArrayList<OptionPojo>();
		for (int i = 0; i < branches.length; i++) {
			OptionPojo o = new OptionPojo();
			// Options are named "a", "b", "c" by index, so a fourth branch would throw
			// StringIndexOutOfBoundsException.
			o.setText("abc".substring(i, i + 1));
			o.setNextId(branches[i]);
			options.add(o);
		}
		q.setOptions(options);
		return q;
	}

	private static void answer(QuestionPojo q, String... texts) {
		List<ResultPojo> results = new ArrayList<ResultPojo>();
		for (String t : texts) results.add(new ResultPojo(q.getId(), t));
		q.setResults(results);
	}

	// 1 -> 2; 2 branches: a -> 3, b -> 4; 3 -> 4; 4 ends with 0, as loaded from the database
	private final QuestionPojo q1 = q(1, Type.Q_SText, 2L), q2 = q(2, Type.Q_1Ns, null, 3L, 4L),
			q3 = q(3, Type.Q_Num, 4L), q4 = q(4, Type.Q_SText, 0L);
	private final QuestionsPojo survey = new QuestionsPojo();
	{
		survey.addAll(Arrays.asList(q3, q2, q1, q4));
	}

	@Test
	public void firstQuestionIsTheOneNoQuestionOrBranchPointsTo() {
		assertSame(q1, survey.getFirstQuestion());
		// the earliest of those wins; only options of a 1Ns question are branches
		survey.add(0, q(6, Type.Q_SText, 1L));
		// Question 5 is of type 1N, so its option pointing to 6 is not a branch. This leaves both
		// 6 and 5 unpointed, and 6 wins by coming first in the list.
		survey.add(1, q(5, Type.Q_1N, 1L, 6L));
		assertEquals(Long.valueOf(6), survey.getFirstQuestion().getId());
		survey.remove(0);
		survey.remove(0);
		// Pointing 4 back to 1 closes a cycle, so every question is pointed to and none is first.
		q4.setNextId(1L);
		assertNull(survey.getFirstQuestion());
	}

	@Test
	public void nextQuestionFollowsTheChosenBranch() {
		answer(q1, "b");
		assertEquals(Long.valueOf(2), q1.computeNextQuestionId());
		// A branching question with no results has no next question.
		assertNull(q2.computeNextQuestionId());
		answer(q2);
		assertNull(q2.computeNextQuestionId());
		answer(q2, "b", "a");
		// With results "b" then "a", the first result decides the branch: b leads to 4.
		assertEquals(Long.valueOf(4), q2.computeNextQuestionId());
		// The chosen option's next id is null, so the result is null even though the question's
		// own next id is 9.
		QuestionPojo last = q(5, Type.Q_1Ns, 9L, (Long) null);
		answer(last, "a");
		assertNull(last.computeNextQuestionId());
		answer(q2, "x");
		try {
			q2.computeNextQuestionId();
			fail("an unknown choice has no next question");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void backGoesToThePreviousQuestionOnTheAnsweredPath() {
		assertNull(survey.revertFromQuestion(q1));
		assertSame(q1, survey.revertFromQuestion(q2));
		answer(q2, "a");
		assertSame(q2, survey.revertFromQuestion(q3));
		// Going back from 4 follows the branch chosen at 2: through 3 for "a", directly to 2 for
		// "b".
		assertSame(q3, survey.revertFromQuestion(q4));
		answer(q2, "b");
		assertSame(q2, survey.revertFromQuestion(q4));
		survey.resetResults();
		// an unanswered branch ends the walk
		assertSame(q1, survey.revertFromQuestion(q4));
	}
}
